/*
 * Shows the result of a QR code collection: the amount with a yuan sign, the order number and the
 * time, each copied from the launching Intent's extra of the same name, plus a back button.
 */
package com.yl.shuazhanggui.activity.bills.functionalSupport.collectMoneyQrCode;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;

/**
 * 二维码收款成功：金额、订单号、支付时间
 */
public class CollectMoneyQrCodeEndActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money_qr_code_end);
        ((TextView) findViewById(R.id.total_fee)).setText("￥" + getIntent().getStringExtra("total_fee"));
        ((TextView) findViewById(R.id.trace_num)).setText(getIntent().getStringExtra("trace_num"));
        ((TextView) findViewById(R.id.trans_time)).setText(getIntent().getStringExtra("trans_time"));
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to whichever screen started this one.
                onBackPressed();
            }
        });
    }
}
