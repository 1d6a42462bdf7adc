/*
 * Fills each list row with one new member from the list it was given: nickname and phone, card
 * number, and card-opening time.
 */
package com.yl.shuazhanggui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.json.IncreasedMemberResult;

import java.util.ArrayList;

/**
 * Rows of IncreasedMemberActivity: one new member each (name and phone, card number, time).
 */
public class AdapterIncreasedMember extends RowAdapter<IncreasedMemberResult.IncreasedMember> {


    public AdapterIncreasedMember(Context context, ArrayList<IncreasedMemberResult.IncreasedMember> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; a recycled row has all three texts
        // overwritten, so no earlier member's data remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_record, parent, false);
        }
        // list and context come from RowAdapter, and position indexes that list.
        IncreasedMemberResult.IncreasedMember member = list.get(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(member.getNickname() + "  " + member.getPhone());
        ((TextView) convertView.findViewById(R.id.row_detail)).setText("会员卡号：" + member.getCard_num());
        ((TextView) convertView.findViewById(R.id.row_note)).setText("开卡时间：" + member.getCreate_time());
        return convertView;
    }
}
