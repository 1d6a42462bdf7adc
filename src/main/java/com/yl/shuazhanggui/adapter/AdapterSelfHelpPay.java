/*
 * Builds each self-service record row as a TextView made in code from the shared list. The screen
 * passes the range totals in through the two setters. A row whose according_hidden flag is true
 * gets those totals as a header above its own lines, formatted to two decimals.
 */
package com.yl.shuazhanggui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.shuazhanggui.json.RecordsResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows of the self-service records: order number, amount and time; the row marked
 * according_hidden (the first of the list) also shows the totals of the range.
 */
public class AdapterSelfHelpPay extends RowAdapter<RecordsResult.Lists> {

    /**
     * Both totals stay 0.0 until set, so a header drawn before the setters run shows 0.00.
     */
    private double total_amount, refund_amount;

    public AdapterSelfHelpPay(Context context, ArrayList<RecordsResult.Lists> list) {
        super(context, list);
    }

    public void setTotal_amount(double total_amount) {
        this.total_amount = total_amount;
    }

    public void setRefund_amount(double refund_amount) {
        this.refund_amount = refund_amount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
        row.setPadding(16, 12, 16, 12);
        DecimalFormat format = new DecimalFormat("0.00");
        RecordsResult.Lists record = list.get(position);
        String text = "订单号：" + record.getTrace_num() + "\n金额：" + record.getTotal_fee() + "元\n交易时间：" + record.getTrans_time();
        // Example: totals 123.4 and 5 give the header 交易总额：123.40元  退款总额：5.00元, then a blank line,
        // then the order lines. The row's own fee is shown unformatted.
        if (record.isAccording_hidden()) {
            text = "交易总额：" + format.format(total_amount) + "元  退款总额：" + format.format(refund_amount) + "元\n\n" + text;
        }
        row.setText(text);
        return row;
    }
}
