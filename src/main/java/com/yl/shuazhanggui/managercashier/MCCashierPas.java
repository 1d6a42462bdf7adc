/*
 * Lets a manager set two passwords for the cashier passed in under the intent extra "data": a
 * login password and a refund password, each entered on its own tab panel. pas1 and pas2 switch
 * which panel is shown and restyle the two tab buttons. edit1 and edit2 check the two entry fields
 * locally, then POST the new value with the cashier's id. If the login password changed belongs to
 * the account now signed in, stored state is reset, push and the voice service are stopped, and
 * the app restarts at the login screen. A refund password change simply closes this screen.
 */
package com.yl.shuazhanggui.managercashier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.LoginActivity;
import com.yl.shuazhanggui.activity.setting.selfHelpPayPollingService.VoiceRemindService;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.Result3;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MCCashierPas extends BaseActivity {
    RelativeLayout root;
    /**
     * Cashier being edited. onCreate and both submit methods use it with no null check, so the
     * "data" extra must always be supplied.
     */
    CashierBean.Databean.Cashier data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (CashierBean.Databean.Cashier) getIntent().getSerializableExtra("data");
        // Inflated with no parent and kept in root before being set as the content view.
        root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mc_cashier_pas, null);
        super.setContentView(root);
        ((TextView) super.findViewById(R.id.d2)).setText(data.getUsername());
    }

    public void back(View v) {
        // The inherited finishcalled flag is set before every finish() in this class, matching the
        // exit paths in the success callbacks.
        finishcalled = true;
        finish();
    }

    public void pas1(View v) {
        // INVISIBLE rather than GONE keeps the hidden panel's space, so the layout does not shift
        // when tabs switch. The selected tab gets buttonstyle4a with white text, the other
        // buttonstyle12a with grey 0xff808080.
        super.findViewById(R.id.llpas1).setVisibility(View.VISIBLE);
        super.findViewById(R.id.llpas2).setVisibility(View.INVISIBLE);
        Button selectedTab = (Button) super.findViewById(R.id.pas1);
        selectedTab.setBackgroundResource(R.drawable.buttonstyle4a);
        selectedTab.setTextColor(Color.WHITE);
        Button otherTab = (Button) super.findViewById(R.id.pas2);
        otherTab.setBackgroundResource(R.drawable.buttonstyle12a);
        otherTab.setTextColor(0xff808080);
    }

    /**
     * Mirror of pas1 for the refund-password panel; the two methods always leave exactly one panel
     * visible.
     */
    public void pas2(View v) {
        super.findViewById(R.id.llpas2).setVisibility(View.VISIBLE);
        super.findViewById(R.id.llpas1).setVisibility(View.INVISIBLE);
        Button selectedTab = (Button) super.findViewById(R.id.pas2);
        selectedTab.setBackgroundResource(R.drawable.buttonstyle4a);
        selectedTab.setTextColor(Color.WHITE);
        Button otherTab = (Button) super.findViewById(R.id.pas1);
        otherTab.setBackgroundResource(R.drawable.buttonstyle12a);
        otherTab.setTextColor(0xff808080);
    }

    public void edit1(View v) {
        final String pas1 = ((TextView) findViewById(R.id.d4)).getText().toString();
        // Length bounds are inclusive. For example, 7 characters is rejected, 8 and 20 are
        // accepted, and 21 is rejected; an empty field fails because 0 < 8.
        if (pas1 == null || pas1.length() < 8 || pas1.length() > 20) {
            Toast.makeText(this, "密码不能为空,且8-20位", Toast.LENGTH_LONG).show();
            return;
        }
        final String pas2 = ((TextView) findViewById(R.id.d5)).getText().toString();
        // The second field only has to be non-empty here; the equality check below catches every
        // other mismatch.
        if (pas2 == null || pas2.length() == 0) {
            Toast.makeText(this, "再次输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (!pas1.equals(pas2)) {
            Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
            return;
        }
        String httppath = HttpPath.httpPath6() + "platformapi/business/cashier/reset-password";
        Map<String, String> map = new HashMap<String, String>();
        // Key names are specific to this endpoint and use snake_case; edit2 sends a different,
        // camelCase set to its endpoint.
        map.put("new_password", pas1);
        map.put("repeat_password", pas2);
        map.put("cashier_id", data.getId());

        if (HttpPath.isDebug) System.out.println("---" + httppath);
        // onFail covers a failed connection and onError an error response; both only show a toast
        // and leave the entered text in place.
        OkHttpHelper.getInstance().post(httppath, map, new FBSimpleCallBack<Result3>(this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {
                BToast.show("服务端连接异常！");
            }

            @Override
            public void onSuccess(Response response, Result3 result) {
                try {
                    // The server message is toasted before the code is checked, so it appears on
                    // success and on rejection alike.
                    BToast.show(result.getMessage());
                    if (result != null && result.getCode().equals("SUCCESS")) {
                        // The forced logout happens only when the edited cashier's username equals
                        // the cached login username. Editing anyone else leaves this screen open.
                        if (data.getUsername().equals(CacheInstance.getInstance().getUsername())) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MCCashierPas.this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                            TextView tx = new TextView(MCCashierPas.this);
                            // setHeight and setWidth take pixels, while the text size below is in
                            // scaled sp. The dialog's look therefore depends on screen density.
                            tx.setHeight(96);
                            tx.setWidth(600);
                            tx.setTextColor(0xff808080);
                            tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                            tx.setText("您的账号密码已修改，请重新登录");
                            builder.setTitle("下线通知");
                            builder.setView(tx);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Stored values are reset, push is turned off and the voice
                                    // reminder service is stopped before leaving, so nothing from
                                    // the old session keeps running.
                                    CacheInstance.getInstance().setStoredData(MCCashierPas.this, "payment_code_id", "");
                                    CacheInstance.getInstance().setStoredData(MCCashierPas.this, "direct_entry", "1");
                                    turnOffPush();
                                    Intent intent = new Intent(MCCashierPas.this, VoiceRemindService.class);
                                    stopService(intent);
                                    //直接跳转登录界面
                                    Intent returnIntent = new Intent();
                                    returnIntent.setClass(MCCashierPas.this, LoginActivity.class);
                                    // CLEAR_TASK together with NEW_TASK drops every activity in
                                    // the task, so Back cannot return to screens opened under the
                                    // old password.
                                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MCCashierPas.this.startActivity(returnIntent);
                                    finishcalled = true;
                                    MCCashierPas.this.finish();
                                }
                            });
                            builder.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show("服务端返回异常！");
            }
        });
    }

    /**
     * Asynchronous and fire-and-forget: both callbacks are empty, so a failure to turn off the
     * channel is ignored and the logout continues without waiting.
     */
    private void turnOffPush() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Same three checks as edit1, applied to the refund-password fields d6 and d7.
     */
    public void edit2(View v) {
        final String pas1 = ((TextView) findViewById(R.id.d6)).getText().toString();
        if (pas1 == null || pas1.length() < 8 || pas1.length() > 20) {
            Toast.makeText(this, "密码不能为空,且8-20位", Toast.LENGTH_LONG).show();
            return;
        }
        final String pas2 = ((TextView) findViewById(R.id.d7)).getText().toString();
        if (pas2 == null || pas2.length() == 0) {
            Toast.makeText(this, "再次输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (!pas1.equals(pas2)) {
            Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
            return;
        }
        String httppath = HttpPath.httpPath6() + "platformapi/business/cashier/reset-refund-password";
        Map<String, String> map = new HashMap<String, String>();
        map.put("refundPwd", pas1);
        map.put("repeatRefundPwd", pas2);
        // Unlike edit1, the keys here are camelCase: refundPwd, repeatRefundPwd and cashierId.
        map.put("cashierId", data.getId());

        if (HttpPath.isDebug) System.out.println("---" + httppath);
        OkHttpHelper.getInstance().post(httppath, map, new FBSimpleCallBack<Result3>(this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {
                BToast.show("服务端连接异常！");
            }

            @Override
            public void onSuccess(Response response, Result3 result) {
                try {
                    BToast.show(result.getMessage());
                    // On success the screen closes and returns to the previous activity. No logout
                    // is done for a refund password change.
                    if (result != null && result.getCode().equals("SUCCESS")) {
                        finishcalled = true;
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show("服务端返回异常！");
            }
        });
    }

}
