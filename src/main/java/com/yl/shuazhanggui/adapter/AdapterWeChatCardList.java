/*
 * Binds one WeChat card holder per row into item_member_record. The nickname is the title, the
 * card number the detail, and a cumulative amount the note. The screen's consumption_or_recharge
 * flag, 0 by default, picks which server total is read. The three TextViews are looked up by id on
 * every bind.
 */
package com.yl.shuazhanggui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.json.WeChatCardListResult;

import java.util.ArrayList;

/**
 * Rows of WeChatMembershipCardListActivity: one member's WeChat card each, with its consumption
 * or its recharge total as the screen's flag says.
 */
public class AdapterWeChatCardList extends RowAdapter<WeChatCardListResult.Lists> {

    /** 0 consumption, 1 recharge. */
    private int consumption_or_recharge = 0;

    public AdapterWeChatCardList(Context context, ArrayList<WeChatCardListResult.Lists> list) {
        super(context, list);
    }

    public void setConsumption_or_recharge(int consumption_or_recharge) {
        this.consumption_or_recharge = consumption_or_recharge;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_record, parent, false);
        }
        // Flag 0 reads consume_fee as 累计消费. Any other value reads recharge_fee as 累计充值; for
        // example, recharge_fee "50" shows 累计充值：50元.
        WeChatCardListResult.Lists card = list.get(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(card.getNickname());
        ((TextView) convertView.findViewById(R.id.row_detail)).setText("会员卡号：" + card.getCard_num());
        ((TextView) convertView.findViewById(R.id.row_note)).setText(consumption_or_recharge == 0
                ? "累计消费：" + card.getConsume_fee() + "元" : "累计充值：" + card.getRecharge_fee() + "元");
        return convertView;
    }
}
