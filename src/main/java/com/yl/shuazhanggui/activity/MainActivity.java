package com.yl.shuazhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.homePage.selfHelpCollectMoneyQrCode.SelfHelpCollectMoneyQrCodeActivity;
import com.yl.shuazhanggui.activity.setting.AnQuanActivity;

/**
 * Home screen: one entry for each screen that no other screen opens.
 */
public class MainActivity extends BaseActivity {

    public static int getScreenWidth;
    public static int getScreenHeight;

    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getScreenWidth = metrics.widthPixels;
        getScreenHeight = metrics.heightPixels;
        entries = (LinearLayout) findViewById(R.id.entries);
        ((TextView) findViewById(R.id.merchant_name)).setText(CacheInstance.getInstance().getMerchant_name());

        entry("隐私与安全", new Intent(this, AnQuanActivity.class));
        entry("收款", new Intent(this, InputAmountActivity.class).putExtra("payment_method", 0));
        entry("收款码", new Intent(this, SelfHelpCollectMoneyQrCodeActivity.class));
    }

    private void entry(String label, final Intent intent) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        entries.addView(button);
    }
}
