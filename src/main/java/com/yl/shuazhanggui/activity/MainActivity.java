/*
 * Builds the home screen in code: each entry call adds one button to the entries layout, in call
 * order, and the button starts a prebuilt Intent or runs a click handler. The order-details entry
 * adds a text box above its button, and option adds a switch bound to a stored setting. Bills go
 * through bills(), which asks users who are not cashiers to pick a cashier or self-service
 * channel, then opens the bill list with the signed-in merchant number. Screen size is copied into
 * static fields on every creation, and a bill extra of 1 opens the bill list right away.
 */
package com.yl.shuazhanggui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.homePage.memberInformation.IncreasedMemberActivity;
import com.yl.shuazhanggui.activity.member.rechargeConsumption.OnlineMembershipCardListActivity;
import com.yl.shuazhanggui.activity.member.rechargeConsumptionRecord.WeChatMembershipCardListActivity;
import com.yl.shuazhanggui.activity.bills.PrintAllBillingDetailsActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.chargeAccount.RememberAActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.dailyListing.DailyListingActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.selfHelpPayListing.SelfHelpPayActivity;
import com.yl.shuazhanggui.activity.homePage.selfHelpCollectMoneyQrCode.SelfHelpCollectMoneyQrCodeActivity;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.AlipayPreAuthorizationActivity;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.PreAuthorizationPaymentOrThawingActivity;
import com.yl.shuazhanggui.activity.homePage.preLicensing.PreLicensingRecordActivity;
import com.yl.shuazhanggui.activity.homePage.preLicensing.RemotePreLicensingActivity;
import com.yl.shuazhanggui.activity.bills.OfflineChargeSheetDetailsActivity;
import com.yl.shuazhanggui.activity.setting.AnQuanActivity;
import com.yl.shuazhanggui.managercashier.Managercashier;
import com.yl.shuazhanggui.activity.setting.ConnectBTPairedActivity;
import com.yl.shuazhanggui.activity.setting.PosSetActivity;

/**
 * Home screen: one entry for each screen that no other screen opens.
 */
public class MainActivity extends BaseActivity {

    /**
     * Screen size in pixels, refreshed each time this screen is created; zero until then.
     */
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
        // Must be found before any entry call, since every entry adds its views to it.
        entries = (LinearLayout) findViewById(R.id.entries);
        ((TextView) findViewById(R.id.merchant_name)).setText(CacheInstance.getInstance().getMerchant_name());

        // Each Intent is built once here and started again on every tap, so its extras are fixed
        // at creation.
        entry("收款", new Intent(this, InputAmountActivity.class).putExtra("payment_method", 0));
        entry("收款码", new Intent(this, SelfHelpCollectMoneyQrCodeActivity.class));
        orderDetailsEntry();
        entry("账单明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bills();
            }
        });
        entry("日结", new Intent(this, DailyListingActivity.class));
        entry("自助收款记录", new Intent(this, SelfHelpPayActivity.class));
        entry("记账", new Intent(this, RememberAActivity.class));
        entry("押金收款", new Intent(this, AlipayPreAuthorizationActivity.class));
        entry("押金支付", new Intent(this, PreAuthorizationPaymentOrThawingActivity.class).putExtra("pre_authorization_state", "payment"));
        entry("押金解冻", new Intent(this, PreAuthorizationPaymentOrThawingActivity.class).putExtra("pre_authorization_state", "thawing"));
        entry("押金记录", new Intent(this, PreLicensingRecordActivity.class));
        entry("远程押金", new Intent(this, RemotePreLicensingActivity.class));
        entry("新增会员", new Intent(this, IncreasedMemberActivity.class));
        entry("会员卡记录", new Intent(this, OnlineMembershipCardListActivity.class));
        entry("微信会员卡消费记录", new Intent(this, WeChatMembershipCardListActivity.class).putExtra("payment_method", 0));
        entry("微信会员卡充值记录", new Intent(this, WeChatMembershipCardListActivity.class).putExtra("payment_method", 1));
        entry("收银员管理", new Intent(this, Managercashier.class));
        entry("连接蓝牙打印机", new Intent(this, ConnectBTPairedActivity.class));
        entry("POS设置", new Intent(this, PosSetActivity.class));
        // Saved as the stored setting self_help_pay_print; its switch starts on when that value is
        // non-empty.
        option("自助收款自动打印", "self_help_pay_print");
        entry("隐私与安全", new Intent(this, AnQuanActivity.class));
        // 查看订单 on a payment's or deposit's end screen comes back here with bill = 1.
        if (getIntent().getIntExtra("bill", 0) == 1) {
            // Runs after all entries exist, so for levels 0 and 1 the cashier dialog appears over
            // the finished home screen.
            bills();
        }
    }

    /** 账单明细: levels 0 and 1 pick all cashiers or one self-service channel first; level 2 sees its own. */
    private void bills() {
        // Dialog rows map to these codes by position: row 0 (all cashiers) to all, row 1 to
        // autoali, row 2 to autowx, row 3 to autojd.
        final String[] cashiers = {"all", "autoali", "autowx", "autojd"};
        // Level 2 skips the dialog and opens all; an unset level reads as 0 and gets the dialog.
        if (CacheInstance.getInstance().getUserLevel() == 2) {
            openBills(cashiers[0]);
            return;
        }
        new AlertDialog.Builder(this).setItems(new String[]{"所有收银员", "支付宝自助支付", "微信自助支付", "银联自助支付"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, 0 to 3, matching the cashiers
                        // array.
                        openBills(cashiers[which]);
                    }
                }).show();
    }

    private void openBills(String cashier) {
        // The merchant number is read from the account cache when the list is opened.
        startActivity(new Intent(this, PrintAllBillingDetailsActivity.class).putExtra("all_cashier", cashier)
                .putExtra("all_merchant", CacheInstance.getInstance().getMerchant_num()));
    }

    /** 订单详情: the order number is typed above the entry; the signed-in merchant goes with it. */
    private void orderDetailsEntry() {
        // Created once and added to the list just above its button.
        final EditText orderNum = new EditText(this);
        orderNum.setHint("订单号");
        entries.addView(orderNum);
        Button button = new Button(this);
        button.setText("订单详情");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OfflineChargeSheetDetailsActivity.class);
                // Read when the button is tapped, so the typed number is sent as it stands,
                // trimmed, and may be empty.
                intent.putExtra("orderNum", orderNum.getText().toString().trim());
                intent.putExtra("merchantNum", CacheInstance.getInstance().getMerchant_num());
                startActivity(intent);
            }
        });
        entries.addView(button);
    }

    /**
     * Wraps the Intent in a listener that starts it on each tap.
     */
    private void entry(String label, final Intent intent) {
        entry(label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    /**
     * Buttons are appended, so the order of calls in onCreate is the on-screen order.
     */
    private void entry(String label, View.OnClickListener click) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(click);
        entries.addView(button);
    }

    /** A switch that stores "1" (on) or "" (off) under the given setting. */
    private void option(String label, final String key) {
        Switch option = new Switch(this);
        option.setText(label);
        // Any non-empty stored value counts as on; the empty default for a missing key means off.
        option.setChecked(!CacheInstance.getInstance().getStoredData(this, key).isEmpty());
        option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every toggle; off stores the empty string rather than removing the
                // key.
                CacheInstance.getInstance().setStoredData(MainActivity.this, key, isChecked ? "1" : "");
            }
        });
        entries.addView(option);
    }
}
