/*
 * POS settings screen whose buttons depend on the device's brand model and model strings from
 * CacheInstance. Sign-in launches an external app's main activity by explicit component for most
 * devices, and calls Syt.sign when the brand model contains "APOS" or equals "SUNMI-NO". The
 * POS-settings button does something only on N910 or N900 models. The activation button is shown
 * only on the Syt-handled brand models.
 */
package com.yl.shuazhanggui.activity.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.syt.Syt;

/**
 * POS设置界面
 */
public class PosSetActivity extends BaseActivity implements View.OnClickListener {
    private Button button_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_set);
        initView();
        findViewById(R.id.sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onevent("sign_in");
                // A brand model that contains "APOS" or equals exactly "SUNMI-NO" goes to Syt;
                // every other brand model uses the external app.
                if (CacheInstance.getBrandModel().indexOf("APOS") < 0 && !CacheInstance.getBrandModel().equals("SUNMI-NO")) {
                    Intent intent = new Intent();
                    // Targets the other app by package and class name; startActivityForResult
                    // needs it to be installed.
                    intent.setComponent(new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity"));
                    Bundle bundle = new Bundle();
                    bundle.putString("msg_tp", "0200");
                    bundle.putString("pay_tp", "0");
                    bundle.putString("proc_cd", "100000");
                    // Passes this app's package name as appid together with the fixed message
                    // fields.
                    bundle.putString("appid", getPackageName());
                    intent.putExtras(bundle);
                    // Started with request code 1001, so any result comes back under that code.
                    startActivityForResult(intent, 1001);
                } else {
                    Syt.sign(PosSetActivity.this);
                }
            }
        });
        findViewById(R.id.posset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other models ignore this tap.
                if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity"));
                    Bundle bundle = new Bundle();
                    // Only msg_tp is sent, and with plain startActivity, so no result is expected.
                    bundle.putString("msg_tp", "0600");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Uses the same test as the sign-in branch, so activation appears exactly where sign-in
        // goes through Syt.
        if (CacheInstance.getBrandModel().indexOf("APOS") >=0 || CacheInstance.getBrandModel().equals("SUNMI-NO")) {
            findViewById(R.id.active).setVisibility(View.VISIBLE);
            findViewById(R.id.active).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onevent("activation");
                    // The Syt.active flag is set before the authorization-code prompt opens.
                    Syt.active = true;
                    Syt.inputauthorizeCode(PosSetActivity.this);
                }
            });
        }

    }

    private void initView() {
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
