/*
 * Shows one row per pre-authorization order in the shared list and lets the cashier act on it.
 * getView fills either a recycled row or a newly inflated one through a cached ViewHolder, and
 * labels the button from the state given at construction. A click packs the order's fields and
 * that state into an intent for ConfirmPaymentOrThawingActivity. The screen is started for a
 * result with request code 10, so the context must be an Activity, because the click casts it.
 */
package com.yl.shuazhanggui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.ConfirmPaymentOrThawingActivity;
import com.yl.shuazhanggui.json.PreAuthorizationStateResult;

import java.util.ArrayList;

/**
 * 预授权支付/解冻列表：每行一笔仍有冻结金额的预授权订单，按钮打开确认支付或确认解冻界面（请求码 10）
 */
public class AdapterListPaymentOrThawing extends RowAdapter<PreAuthorizationStateResult.Orders> {
    /** "payment" 或 "thawing" */
    private String state;

    /**
     * state is stored as given. Only the exact string "payment" makes the button read 支付. Any
     * other value, null included, shows 解冻. The same value is forwarded unchanged as
     * pre_authorization_state.
     */
    public AdapterListPaymentOrThawing(Context context, ArrayList<PreAuthorizationStateResult.Orders> list, String state) {
        super(context, list);
        this.state = state;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. The row is inflated once and its
        // six views are cached in the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_payment_or_thawing, parent, false);
            holder = new ViewHolder();
            holder.room_num = (TextView) convertView.findViewById(R.id.room_num);
            holder.trace_num = (TextView) convertView.findViewById(R.id.trace_num);
            holder.trans_time = (TextView) convertView.findViewById(R.id.trans_time);
            holder.total_fee = (TextView) convertView.findViewById(R.id.total_fee);
            holder.refundable_amount = (TextView) convertView.findViewById(R.id.refundable_amount);
            holder.operate = (Button) convertView.findViewById(R.id.operate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // order is final so the anonymous click listener can read this row's order. Each bind
        // replaces the listener, so a recycled row never opens the order it showed before.
        final PreAuthorizationStateResult.Orders order = list.get(position);
        holder.room_num.setText("房间号：" + order.getRoom_num());
        holder.trace_num.setText("订单号：" + order.getTrace_num());
        holder.trans_time.setText("时间：" + order.getTrans_time());
        holder.total_fee.setText("预授权金额（元）：" + order.getTotal_fee());
        holder.refundable_amount.setText("冻结金额（元）：" + order.getRefundable_amount());
        holder.operate.setText("payment".equals(state) ? "支付" : "解冻");
        holder.operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is started with request code 10, so the hosting Activity receives the
                // outcome in onActivityResult under that code.
                Intent intent = new Intent(context, ConfirmPaymentOrThawingActivity.class);
                intent.putExtra("merchant_num", order.getMerchant_num());
                intent.putExtra("trace_num", order.getTrace_num());
                intent.putExtra("total_fee", order.getTotal_fee());
                intent.putExtra("refundable_amount", order.getRefundable_amount());
                intent.putExtra("pre_authorization_state", state);
                intent.putExtra("pos_authorize_code", order.getPos_authorize_code());
                intent.putExtra("pos_freeze_txt", order.getPos_freeze_txt());
                intent.putExtra("dynamic_type", order.getDynamic_type());
                ((Activity) context).startActivityForResult(intent, 10);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView room_num, trace_num, trans_time, total_fee, refundable_amount;
        Button operate;
    }
}
