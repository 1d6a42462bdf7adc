/*
 * Edits the stored payment_code_id setting. The box starts with the saved value; the fixed-code
 * button saves a non-empty trimmed entry and closes, and the general-code button saves an empty
 * value and closes. An empty value is what selects the general code, so the empty-input check
 * keeps the fixed-code button from choosing it by accident.
 */
package com.yl.shuazhanggui.activity.homePage.selfHelpCollectMoneyQrCode;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.myView.BToast;

/**
 * 设置收款码：保存固定收款码的编号（payment_code_id），或清空它改用通用收款码
 */
public class AddPaymentCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText payment_code_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_code);
        payment_code_id = (EditText) findViewById(R.id.payment_code_id);
        payment_code_id.setText(CacheInstance.getInstance().getStoredData(this, "payment_code_id"));
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.fixed_code).setOnClickListener(this);
        findViewById(R.id.general_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.fixed_code:
                String id = payment_code_id.getText().toString().trim();
                if (id.isEmpty()) {
                    BToast.show("请输入固定收款码编号");
                    // Returns before finish, so the screen stays open for the number to be typed.
                    return;
                }
                CacheInstance.getInstance().setStoredData(this, "payment_code_id", id);
                finish();
                break;
            case R.id.general_code:
                // Stores an empty string rather than removing the key; getStoredData reads both
                // the same way.
                CacheInstance.getInstance().setStoredData(this, "payment_code_id", "");
                finish();
                break;
        }
    }
}
