/*
 * Stand-in for the QR scanner SDK screen com.duoyi.provider.qrscan.activity.MipcaActivityCapture.
 * The code is typed instead of filmed: an EditText (id INPUT_ID) and a button "确定" (id
 * CONFIRM_ID), built in code. On confirm it answers the way its starter expects, by the "state"
 * extra:
 * - "AlipayPreAuthorization": starts the app's PreauthorizationEndActivity with codedContent and the
 *   forwarded total_fee and room_num;
 * - "IdentifyQRCode": calls ScanResult.act.onScanResult(intent with codedContent);
 * - otherwise: setResult(RESULT_OK, intent with codedContent).
 * Back: onScanResult(null) for "IdentifyQRCode", RESULT_CANCELED otherwise.
 */
package com.duoyi.provider.qrscan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MipcaActivityCapture extends Activity {

    public static final int INPUT_ID = 1;
    public static final int CONFIRM_ID = 2;

    private EditText input;
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = getIntent().getStringExtra("state");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView prompt = new TextView(this);
        prompt.setText(getIntent().getStringExtra("popt"));
        layout.addView(prompt);
        input = new EditText(this);
        input.setId(INPUT_ID);
        input.setHint("请输入条码内容");
        layout.addView(input);
        Button confirm = new Button(this);
        confirm.setId(CONFIRM_ID);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(input.getText().toString().trim());
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    private void confirm(String code) {
        if (code.isEmpty()) {
            return;
        }
        if ("AlipayPreAuthorization".equals(state)) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.PreauthorizationEndActivity");
            intent.putExtra("codedContent", code);
            intent.putExtra("total_fee", getIntent().getStringExtra("total_fee"));
            intent.putExtra("room_num", getIntent().getStringExtra("room_num"));
            startActivity(intent);
        } else if ("IdentifyQRCode".equals(state)) {
            Intent intent = new Intent();
            intent.putExtra("codedContent", code);
            if (ScanResult.act != null) {
                ScanResult.act.onScanResult(intent);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("codedContent", code);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if ("IdentifyQRCode".equals(state)) {
            if (ScanResult.act != null) {
                ScanResult.act.onScanResult(null);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }
}
