/*
 * Fills each member record row from the shared list into the item_member_record layout, looking up
 * three TextViews by id on every bind. Two int flags pick the detail line. The screen sets them
 * through the setters, and both default to 0. Rows already on screen change only when the list
 * redraws, for example after notifyDataSetChanged.
 */
package com.yl.shuazhanggui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.json.RechagerResult;

import java.util.ArrayList;

/**
 * Rows of OnlineMembershipCardListActivity. The screen's flags choose what a row shows: the card
 * amount as consumption or recharge (card list), or the points (points list).
 */
public class AdapterOnlineMembershipCardList extends RowAdapter<RechagerResult.RechagerFields> {

    /** 0 card, 1 points. */
    private int membership_card_or_integral = 0;
    /** 0 consumption, 1 recharge. */
    private int consumption_or_recharge = 0;

    public AdapterOnlineMembershipCardList(Context context, ArrayList<RechagerResult.RechagerFields> list) {
        super(context, list);
    }

    public void setMembership_card_or_integral(int membership_card_or_integral) {
        this.membership_card_or_integral = membership_card_or_integral;
    }

    public void setConsumption_or_recharge(int consumption_or_recharge) {
        this.consumption_or_recharge = consumption_or_recharge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_record, parent, false);
        }
        RechagerResult.RechagerFields record = list.get(position);
        String detail;
        // The points flag wins: when it is 1, the recharge flag is ignored. Otherwise
        // consumption_or_recharge 0 gives 消费金额, and any other value, not only 1, gives 充值金额.
        // Example: flags (0, 1) with total_fee "20.00" show 充值金额：20.00元.
        if (membership_card_or_integral == 1) {
            detail = "积分：+" + record.getScore();
        } else if (consumption_or_recharge == 0) {
            detail = "消费金额：" + record.getTotal_fee() + "元";
        } else {
            detail = "充值金额：" + record.getTotal_fee() + "元";
        }
        ((TextView) convertView.findViewById(R.id.row_title)).setText(record.getNickname() + "  " + record.getCard_num());
        ((TextView) convertView.findViewById(R.id.row_detail)).setText(detail);
        ((TextView) convertView.findViewById(R.id.row_note)).setText(record.getTrans_time());
        return convertView;
    }
}
