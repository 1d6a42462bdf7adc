/*
 * Binds pre-authorization record rows into item_pre_licensing_record through a cached ViewHolder.
 * The shared list holds one entry per freeze, payment or release. Values from the reply are shown
 * as they come, with only fixed labels or a ￥ prefix added. No number formatting or type mapping
 * happens here.
 */
package com.yl.shuazhanggui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.json.PreLicensingRecordResult;

import java.util.ArrayList;

/**
 * 预授权记录列表：冻结、支付、解冻各一行
 */
public class AdapterPreLicensingRecord extends RowAdapter<PreLicensingRecordResult.Items> {

    public AdapterPreLicensingRecord(Context context, ArrayList<PreLicensingRecordResult.Items> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each new row is inflated and its five TextViews are looked up once. Recycled rows take
        // them back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pre_licensing_record, parent, false);
            holder = new ViewHolder();
            holder.trans_type = (TextView) convertView.findViewById(R.id.trans_type);
            holder.total_fee = (TextView) convertView.findViewById(R.id.total_fee);
            holder.trace_num = (TextView) convertView.findViewById(R.id.trace_num);
            holder.room_num = (TextView) convertView.findViewById(R.id.room_num);
            holder.trans_time = (TextView) convertView.findViewById(R.id.trans_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PreLicensingRecordResult.Items item = list.get(position);
        // trans_type is shown word for word, so the server's wording decides how freeze, payment
        // and release are labelled.
        holder.trans_type.setText(item.getTrans_type());
        holder.total_fee.setText("￥" + item.getTotal_fee());
        holder.trace_num.setText("订单号：" + item.getTrace_num());
        holder.room_num.setText("房间号：" + item.getRoom_num());
        holder.trans_time.setText(item.getTrans_time());
        return convertView;
    }

    static class ViewHolder {
        TextView trans_type, total_fee, trace_num, room_num, trans_time;
    }
}
