/*
 * Starts a remote pre-authorization from the amount, room number and phone fields using two
 * chained POSTs. getShortLink builds a long page URL from the cached merchant, cashier and
 * terminal values plus the form input, and posts it with its MD5 to a short-link endpoint. On a
 * SUCCESS code, the returned result_msg is handed to sendSms, which posts it with the phone number
 * to an SMS-sending endpoint. A single HintDialog opened in getShortLink stays up through sendSms
 * and is dismissed on any final outcome.
 */
package com.yl.shuazhanggui.activity.homePage.preLicensing;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.RemotePreResult;
import com.yl.shuazhanggui.json.Result;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.mytools.SysUtils;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RemotePreLicensingActivity extends BaseActivity {
     /**
      * Obtained in onCreate and cleared in onDestroy.
      */
     private OkHttpHelper mHttpHelper;
     /**
      * Created on the first StartHintDialog call and reused by later calls.
      */
     HintDialog hintDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_remote_pre);
        mHttpHelper = OkHttpHelper.getInstance();
        initView();
    }
    private void initView(){
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared static flag on BaseActivity before finishing.
                BaseActivity.finishcalled = true;
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field values are read and trimmed at click time. Each empty field shows its
                // own toast and stops before any request.
                String mount = ((EditText)findViewById(R.id.mount)).getText().toString().trim();
                if (mount.length()==0){
                    BToast.show("金额不能为空");
                    return;
                }
                String num = ((EditText)findViewById(R.id.num)).getText().toString().trim();
                if (num.length()==0){
                    BToast.show("房间号不能为空");
                    return;
                }
                String phone = ((EditText)findViewById(R.id.phone)).getText().toString().trim();
                if (phone.length()==0){
                    BToast.show("手机号不能为空");
                    return;
                }
                getShortLink(mount,num,phone);
            }
        });
    }

    private void getShortLink(String mount ,String num,final String phone){
        // The merchant name goes through URLEncoder.encode twice. For example, a space becomes "+"
        // and then "%2B". The amount, room and phone are encoded once.
        String url = HttpPath.server + "ui/web/alipay-auth?" +
                "merchant_num="+ CacheInstance.getInstance().getMerchant_num()+"" +
                "&name="+URLEncoder.encode(URLEncoder.encode(CacheInstance.getInstance().getMerchant_name()))+"" +
                "&cashier_num="+ CacheInstance.getInstance().getCashier_num()+"" +
                "&terminal_unique_no="+ CacheInstance.getInstance().getTerminal_unique_no(this)+"" +
                "&money="+URLEncoder.encode(mount)+"" +
                "&room="+URLEncoder.encode(num)+"" +
                "&phone="+URLEncoder.encode(phone)+"";
        // The MD5 of the complete URL is sent alongside it under the key "size".
        String size = SysUtils.MD5(url);
        Map map = new HashMap();
        map.put("longUrl",url);
        map.put("size",size);
        // The dialog opens before the first request and stays open on success, until sendSms
        // finishes.
        StartHintDialog("正在发起远程预授权！");
        if (HttpPath.isDebug)
        System.out.println("Bundle===" + HttpPath.server + "short/init"+map);
        mHttpHelper.post(HttpPath.server + "short/init", map, new FBSimpleCallBack<Result>(RemotePreLicensingActivity.this) {
            @Override
            public void onSuccess(Response response, Result result) {
                // On a SUCCESS code, result_msg is passed on as sendSms's code parameter, and the
                // dialog is left open.
                if (result!=null&&"SUCCESS".equals(result.getResult_code())){
                    sendSms(result.getResult_msg() , phone);
                } else {
                    // On failure, the server's message is shown if present, otherwise a fixed
                    // failure text.
                    ShutHintDialog();
                    if (result != null && result.getResult_msg() != null) {
                        BToast.show(result.getResult_msg());
                    } else {
                        BToast.show("发起远程预授权失败！");
                    }
                }
            }
            // onError shows the error message and closes the dialog. onFail only closes it.
            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                BToast.show(msg);
                ShutHintDialog();
            }
            @Override
            public void onRequestBefore(Request request) {
            }
            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }
        });
    }
    /**
     * The code comes from getShortLink's result_msg. The phone number is sent under both
     * phoneNumber and phone, with a fixed TemplateCode.
     */
    private void sendSms(String code , String phone){
        Map map = new HashMap();
        map.put("code",code);
        map.put("phoneNumber",phone);
        map.put("TemplateCode","SMS_TEMPLATE_CODE");
        map.put("phone",phone);
        if (HttpPath.isDebug)
        System.out.println("Bundle===" + HttpPath.server + "checkstand/v3/sendBatchSms"+map);
        mHttpHelper.post(HttpPath.server + "checkstand/v3/sendBatchSms", map, new FBSimpleCallBack<RemotePreResult>(RemotePreLicensingActivity.this) {
            @Override
            public void onSuccess(Response response, RemotePreResult result) {
                // Only a code of "OK" counts as success. Both branches close the dialog.
                if (result!=null&&"OK".equals(result.getCode())){
                    ShutHintDialog();
                    BToast.show("发起远程预授权成功！");
                } else {
                    ShutHintDialog();
                    if (result != null && result.getMessage() != null) {
                        BToast.show(result.getMessage());
                    } else {
                        BToast.show("发起远程预授权失败！");
                    }
                }
            }
            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                BToast.show(msg);
                ShutHintDialog();
            }
            @Override
            public void onRequestBefore(Request request) {
            }
            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }
        });
    }

   /**
    * The first call creates and shows the dialog. Later calls change the title of the existing
    * instance and show it again.
    */
   private void StartHintDialog(String info) {
        if (hintDialog==null){
            hintDialog = new HintDialog(RemotePreLicensingActivity.this);
            hintDialog.setTitle(info).show();
        }else {
            hintDialog.setTitle(info).show();
        }
    }
    /**
     * Dismisses only if a dialog has been created.
     */
    private void ShutHintDialog() {
        if (hintDialog!=null){
            hintDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The helper reference is cleared before the base class teardown.
        mHttpHelper = null;
        super.onDestroy();
    }
}
