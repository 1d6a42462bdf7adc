/*
 * Collects a positive amount, then either opens the scanner for the customer's payment code or
 * opens the collection QR code screen with that amount. checkAmount both validates the amount and
 * stores it in total_fee; the QR path passes it on at once, and the scan path keeps it until the
 * scanner returns. A successful scan starts the end screen with the decoded code and the amount,
 * and this screen closes.
 */
package com.yl.shuazhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.duoyi.provider.qrscan.activity.MipcaActivityCapture;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.bills.functionalSupport.collectMoneyQrCode.CollectMoneyQrCodeActivity;
import com.yl.shuazhanggui.activity.homePage.sweepCollectMoney.SweepQrCodeEndActivity;
import com.yl.shuazhanggui.myView.BToast;

/**
 * 收款：输入金额后扫顾客的付款码（SweepQrCodeEndActivity），或出示收款二维码（CollectMoneyQrCodeActivity）
 */
public class InputAmountActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_SCAN = 1;

    private EditText amount;
    /** 支付方式：0 微信、支付宝 */
    private int payment_method;
    /** 扫码期间保存的收款金额（元） */
    private String total_fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_amount);
        // Only method 0 changes the title; any other value keeps the layout's title.
        payment_method = getIntent().getIntExtra("payment_method", 0);
        if (payment_method == 0) {
            ((TextView) findViewById(R.id.title_text)).setText("收款（微信、支付宝）");
        }
        amount = (EditText) findViewById(R.id.amount);
        ((Button) findViewById(R.id.button_back)).setOnClickListener(this);
        ((Button) findViewById(R.id.sweep_code)).setOnClickListener(this);
        ((Button) findViewById(R.id.qr_code)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.sweep_code:
                if (checkAmount()) {
                    Intent intent = new Intent(this, MipcaActivityCapture.class);
                    intent.putExtra("popt", "请扫描顾客的付款码");
                    // The request code ties the scanner's result back to onActivityResult.
                    startActivityForResult(intent, REQUEST_SCAN);
                }
                break;
            case R.id.qr_code:
                if (checkAmount()) {
                    Intent intent = new Intent(this, CollectMoneyQrCodeActivity.class);
                    intent.putExtra("total_fee", total_fee);
                    startActivity(intent);
                }
                break;
        }
    }

    /** 金额为空或为零时提示并返回 false */
    private boolean checkAmount() {
        // Stored before validating so that onActivityResult can send the amount once the scanner
        // returns.
        total_fee = amount.getText().toString().trim();
        try {
            // "12.50" passes, while "0", "-3" and "" fail, the last one through the exception
            // below.
            if (Double.parseDouble(total_fee) > 0) {
                return true;
            }
        } catch (NumberFormatException e) {
            // 空或不是数字，按未输入处理
        }
        BToast.show("请输入收款金额");
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan falls through and leaves this screen open with the amount still typed.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, SweepQrCodeEndActivity.class);
            intent.putExtra("codedContent", data.getStringExtra("codedContent"));
            intent.putExtra("total_fee", total_fee);
            startActivity(intent);
            // Finishing here means Back from the end screen does not return to this amount.
            finish();
        }
    }
}
