package com.yl.shuazhanggui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.shuazhanggui.json.RecordsResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows of the billing details: order number, amount net of refunds and time. The screen adds the
 * pages to the same list and calls notifyDataSetChanged.
 */
public class AdapterPrintAllBilling extends RowAdapter<RecordsResult.Lists> {


    public AdapterPrintAllBilling(Context context, ArrayList<RecordsResult.Lists> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
        row.setPadding(16, 12, 16, 12);
        RecordsResult.Lists record = list.get(position);
        double amount = Double.valueOf(record.getTotal_fee()) - Double.valueOf(record.getRefund_fee());
        row.setText("订单编号：" + record.getTrace_num() + "\n消费金额：" + new DecimalFormat("0.00").format(amount) + "元\n消费时间：" + record.getTrans_begin());
        return row;
    }
}
