/*
 * Renders each related record of an order detail as one TextView built in code, with no layout
 * inflated. The arrowGone flag, fixed at construction, decides whether a trailing " >" is
 * appended.
 */
package com.yl.shuazhanggui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.shuazhanggui.json.OrderDetaiInfoResult;

import java.util.ArrayList;

/**
 * 订单详情里的相关记录：每行一条（类型、金额、时间、订单号）
 */
public class AdapterOfflineChargeSheet2 extends RowAdapter<OrderDetaiInfoResult.ResultDataBean.OrderRelateListBean> {

    /** true：行尾不显示进入详情的箭头 */
    private boolean arrowGone;

    public AdapterOfflineChargeSheet2(Context context, ArrayList<OrderDetaiInfoResult.ResultDataBean.OrderRelateListBean> list, boolean arrowGone) {
        super(context, list);
        this.arrowGone = arrowGone;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to TextView, because this adapter only ever creates
        // TextViews.
        TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
        row.setPadding(0, 12, 0, 12);
        OrderDetaiInfoResult.ResultDataBean.OrderRelateListBean item = list.get(position);
        // The row has three lines: the title, two spaces, ￥ and the fee; then the start time; then
        // the order number.
        row.setText(item.getOrderTitle() + "  ￥" + item.getTotalFee() + "\n" + item.getTransStart()
                + "\n订单号：" + item.getOrderNum() + (arrowGone ? "" : "  >"));
        return row;
    }
}
