package com.yl.shuazhanggui.managercashier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yl.shuazhanggui.R;

import java.util.ArrayList;

/**
 * Rows of the cashier list: name, account, role and status. Shares the screen's list.
 */
public class McListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CashierBean.Databean.Cashier> list;

    public McListAdapter(Context context, ArrayList<CashierBean.Databean.Cashier> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mc_list_item, parent, false);
        }
        CashierBean.Databean.Cashier cashier = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(cashier.getCashiername());
        ((TextView) convertView.findViewById(R.id.item_username)).setText(cashier.getUsername());
        ((TextView) convertView.findViewById(R.id.item_role)).setText("1".equals(cashier.getMstatus()) ? "店长" : "收银员");
        ((TextView) convertView.findViewById(R.id.item_status)).setText("1".equals(cashier.getStatus()) ? "正常" : "禁用");
        return convertView;
    }
}
