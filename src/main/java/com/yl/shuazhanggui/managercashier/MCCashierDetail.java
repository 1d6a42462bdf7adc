package com.yl.shuazhanggui.managercashier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;

/**
 * One cashier as the list passed it under "data": name, account, role, status and refund
 * permission. Opens the edit screen (f=true puts the focus on the custom amount) and the
 * password screen for that cashier, and closes then: coming back, the user sees the list, which
 * reloads the saved accounts.
 */
public class MCCashierDetail extends BaseActivity {
    CashierBean.Databean.Cashier data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_cashier_detail);
        data = (CashierBean.Databean.Cashier) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.detail_name)).setText(data.getCashiername());
        ((TextView) findViewById(R.id.detail_username)).setText(data.getUsername());
        ((TextView) findViewById(R.id.detail_role)).setText("1".equals(data.getMstatus()) ? "店长" : "收银员");
        ((TextView) findViewById(R.id.detail_status)).setText("1".equals(data.getStatus()) ? "正常" : "禁用");
        ((TextView) findViewById(R.id.detail_refund)).setText("1".equals(data.getIs_refund_auth()) ? "开启" : "关闭");
    }

    public void back(View v) {
        finishcalled = true;
        finish();
    }

    public void edit(View v) {
        openEdit(false);
    }

    public void amount(View v) {
        openEdit(true);
    }

    private void openEdit(boolean f) {
        Intent it = new Intent(this, MCCashierEdit.class);
        it.putExtra("data", data);
        it.putExtra("f", f);
        startActivity(it);
        finish();
    }

    public void pas(View v) {
        Intent it = new Intent(this, MCCashierPas.class);
        it.putExtra("data", data);
        startActivity(it);
        finish();
    }
}
