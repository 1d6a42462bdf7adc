package com.yl.shuazhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.AlipayPreAuthorizationActivity;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.PreAuthorizationPaymentOrThawingActivity;
import com.yl.shuazhanggui.activity.homePage.preLicensing.PreLicensingRecordActivity;
import com.yl.shuazhanggui.activity.homePage.preLicensing.RemotePreLicensingActivity;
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
        entry("押金收款", new Intent(this, AlipayPreAuthorizationActivity.class));
        entry("押金支付", new Intent(this, PreAuthorizationPaymentOrThawingActivity.class).putExtra("pre_authorization_state", "payment"));
        entry("押金解冻", new Intent(this, PreAuthorizationPaymentOrThawingActivity.class).putExtra("pre_authorization_state", "thawing"));
        entry("押金记录", new Intent(this, PreLicensingRecordActivity.class));
        entry("远程押金", new Intent(this, RemotePreLicensingActivity.class));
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
