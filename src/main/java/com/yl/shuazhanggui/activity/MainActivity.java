package com.yl.shuazhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.bills.PrintAllBillingDetailsActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.chargeAccount.RememberAActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.dailyListing.DailyListingActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.selfHelpPayListing.SelfHelpPayActivity;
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
        entry("账单明细", new Intent(this, PrintAllBillingDetailsActivity.class).putExtra("all_cashier", "all").putExtra("all_merchant", CacheInstance.getInstance().getMerchant_num()));
        entry("日结", new Intent(this, DailyListingActivity.class));
        entry("自助收款记录", new Intent(this, SelfHelpPayActivity.class));
        entry("记账", new Intent(this, RememberAActivity.class));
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
