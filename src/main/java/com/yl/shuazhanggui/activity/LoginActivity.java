/*
 * Signs the cashier in: both fields must be non-empty, and then they are posted with this device's
 * unique number to the login endpoint. On a SUCCESS reply that carries data, every account field
 * plus the typed name and password are written through CacheInstance.setAccount, the JWT is kept
 * on the shared OkHttpHelper, the voice reminder service starts, and the home screen replaces this
 * one. Any other reply, a failed connection or an error shows a toast and leaves the form as it
 * is.
 */
package com.yl.shuazhanggui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.setting.selfHelpPayPollingService.VoiceRemindService;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.McLoginResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.mytools.WorkService;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in: keeps the account the server returns and opens the home screen.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
        // Runs when this screen is created, whether or not a sign-in later succeeds.
        Syt.init();
        startService(new Intent(this, WorkService.class));
    }

    @Override
    public void onClick(View v) {
        // Logged on every tap, including taps that fail the checks below.
        onevent("sign_in");
        final String name = username.getText().toString().trim();
        final String pwd = password.getText().toString().trim();
        if (name.isEmpty()) {
            BToast.show("请输入账号");
            return;
        }
        if (pwd.isEmpty()) {
            BToast.show("请输入密码");
            return;
        }
        String httppath = HttpPath.httpPath6() + "platformapi/business/site/login";
        Map<String, String> map = new HashMap<String, String>();
        map.put("service", "unipay.checkstand.login");
        map.put("username", name);
        map.put("password", pwd);
        // ANDROID_ID, or the hardware serial when that is null; see CacheInstance.
        map.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        OkHttpHelper.getInstance().post(httppath, map, new FBSimpleCallBack<McLoginResult>(this) {
            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                BToast.show("服务端连接异常！");
            }

            @Override
            public void onSuccess(Response response, McLoginResult result) {
                // Both conditions must hold: a non-SUCCESS code or missing data only shows the
                // server's message and stores nothing.
                if (!"SUCCESS".equals(result.getCode()) || result.getData() == null) {
                    BToast.show(result.getMessage());
                    return;
                }
                McLoginResult.Data data = result.getData();
                CacheInstance cache = CacheInstance.getInstance();
                cache.setAccount("merchant_num", data.getMerchant_num());
                cache.setAccount("merchant_name", data.getMerchant_name());
                cache.setAccount("company_name", data.getCompany_name());
                cache.setAccount("cashier_num", data.getCashier_num());
                // user_level, weixin and alipay are kept as strings and parsed back by
                // CacheInstance.getInt, where an empty or missing value becomes 0.
                cache.setAccount("user_level", data.getUser_level());
                cache.setAccount("parentid", data.getParentid());
                cache.setAccount("client_type", data.getClient_type());
                cache.setAccount("dynamic_type", data.getDynamic_type());
                cache.setAccount("weixin", data.getWeixin());
                cache.setAccount("alipay", data.getAlipay());
                cache.setAccount("token", data.getToken());
                // These are the trimmed values the user typed, not values from the reply.
                cache.setAccount("username", name);
                cache.setAccount("password", pwd);
                // Held only on the OkHttpHelper instance, not in the account cache.
                OkHttpHelper.getInstance().jwtToken = data.getJwtToken();
                startService(new Intent(LoginActivity.this, VoiceRemindService.class));
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // The login screen closes so that Back from home does not return to it.
                finish();
            }

            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                BToast.show(msg);
            }
        });
    }
}
