/*
 * Fills one list row per cashier from the shared list, reusing the row views the ListView hands
 * back.
 */
package com.yl.shuazhanggui.managercashier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.adapter.RowAdapter;

import java.util.ArrayList;

/**
 * Rows of the cashier list: name, account, role and status. Shares the screen's list.
 */
public class McListAdapter extends RowAdapter<CashierBean.Databean.Cashier> {

    public McListAdapter(Context context, ArrayList<CashierBean.Databean.Cashier> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. A recycled row still shows the previous
        // cashier, so all four fields below must be set every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mc_list_item, parent, false);
        }
        // Role and status map only the exact string "1" to 店长 and 正常; any other value, null
        // included, shows 收银员 or 禁用.
        CashierBean.Databean.Cashier cashier = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(cashier.getCashiername());
        ((TextView) convertView.findViewById(R.id.item_username)).setText(cashier.getUsername());
        ((TextView) convertView.findViewById(R.id.item_role)).setText("1".equals(cashier.getMstatus()) ? "店长" : "收银员");
        ((TextView) convertView.findViewById(R.id.item_status)).setText("1".equals(cashier.getStatus()) ? "正常" : "禁用");
        return convertView;
    }
}
