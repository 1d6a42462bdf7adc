package com.yl.shuazhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.bills.OfflineChargeSheetDetailsActivity;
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
        orderDetailsEntry();
    }

    /** 订单详情: the order number is typed above the entry; the signed-in merchant goes with it. */
    private void orderDetailsEntry() {
        final EditText orderNum = new EditText(this);
        orderNum.setHint("订单号");
        entries.addView(orderNum);
        Button button = new Button(this);
        button.setText("订单详情");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OfflineChargeSheetDetailsActivity.class);
                intent.putExtra("orderNum", orderNum.getText().toString().trim());
                intent.putExtra("merchantNum", CacheInstance.getInstance().getMerchant_num());
                startActivity(intent);
            }
        });
        entries.addView(button);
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
