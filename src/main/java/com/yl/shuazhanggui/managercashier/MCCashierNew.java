/*
 * Creates a new cashier account. The screen starts from fixed defaults, not from a passed record.
 * The radio groups and the role picker update int fields, and edit checks the typed name,
 * passwords, phone and refund password before posting them together with those fields. Only a
 * "SUCCESS" reply closes the screen; after a failure the form stays filled so the user can try
 * again.
 */
package com.yl.shuazhanggui.managercashier;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.Result3;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MCCashierNew extends BaseActivity {
    RelativeLayout root;
    View popupWindow;
    /**
     * Refund permission starts on (1) for a new account. The first radio group overwrites it, and
     * edit sends whatever value is current when it is called.
     */
    int is_refund_auth = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        root = (RelativeLayout) inflater.inflate(R.layout.mc_cashier_new,null);
        super.setContentView(root);

        // No code here draws the starting radio state, so until the user taps, the buttons look as
        // the layout defines them while the fields keep their defaults.
        RadioGroup radioGroup = (RadioGroup) super.findViewById(R.id.d7);
        // d71 sets is_refund_auth to 1 and d72 sets it to 0, swapping the drawables so the chosen
        // button shows mc2.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final RadioButton rb1 = (RadioButton) findViewById(R.id.d71);
                final RadioButton rb2 = (RadioButton) findViewById(R.id.d72);
                switch (checkedId){
                    case R.id.d71:
                        rb1.setButtonDrawable(R.drawable.mc2);
                        rb2.setButtonDrawable(R.drawable.mc6);
                        is_refund_auth = 1;
                        break;
                    case R.id.d72:
                        rb1.setButtonDrawable(R.drawable.mc6);
                        rb2.setButtonDrawable(R.drawable.mc2);
                        is_refund_auth = 0;

                        break;
                    default:
                }
            }
        });

        RadioGroup radioGroup2 = (RadioGroup) super.findViewById(R.id.d8);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final RadioButton rb1 = (RadioButton) findViewById(R.id.d81);
                final RadioButton rb2 = (RadioButton) findViewById(R.id.d82);
                switch (checkedId){
                    // As on the edit screen, d81 gives print type 2 and d82 gives 1.
                    case R.id.d81:
                        change_shifts_print_type = 2;
                        rb1.setButtonDrawable(R.drawable.mc2);
                        rb2.setButtonDrawable(R.drawable.mc6);
                        break;
                    case R.id.d82:
                        change_shifts_print_type = 1;
                        rb1.setButtonDrawable(R.drawable.mc6);
                        rb2.setButtonDrawable(R.drawable.mc2);


                        break;
                    default:
                }
            }
        });
    }
    public void back(View v){
        // Sets the shared finishcalled flag and closes without sending anything.
        BaseActivity.finishcalled = true;
        finish();

    }
    /**
     * The print type starts at 2 and stays there until the second group changes it.
     */
    int change_shifts_print_type = 2;
    /**
     * 展示PopupWindow
     */
    public void showPopupWindow(View view) {


        // A second tap on the anchor while the role picker is shown removes it instead of adding
        // another copy.
        if(popupWindow!=null&&popupWindow.isShown()){
            root.removeView(popupWindow);
            popupWindow = null;
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.mc_type, null);
        this.popupWindow = popupView;

        LinearLayout ll2 = (LinearLayout) popupView.findViewById(R.id.choose_2);
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // choose_2 picks role 0 (收银员) and choose_1 picks role 1 (店长). Both close the
                // overlay and clear popupWindow, so the next tap opens a fresh one.
                type = 0;

                TextView tv = (TextView) findViewById(R.id.d3);
                tv.setText("收银员");

                // 隐藏popwindow
                root.removeView(popupWindow);
                popupWindow = null;
            }
        });
        LinearLayout ll1 = (LinearLayout) popupView.findViewById(R.id.choose_1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                TextView tv = (TextView) findViewById(R.id.d3);
                tv.setText("店长");

                // 隐藏popwindow
                root.removeView(popupWindow);
                popupWindow = null;
            }
        });

        // The view is measured and laid out before it is attached so that getHeight is known. The
        // top margin then puts the overlay just above the anchor: an anchor at y 800 with a height
        // of 200 gives 600.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(w, h);
        popupView.layout(0, 0, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
        int[] poss = new int[2]; //位置的缓存
        view.getLocationOnScreen(poss);
        params.leftMargin = poss[0];
        params.topMargin = poss[1]-popupView.getHeight();

        root.addView(popupWindow,params);


    }
    /**
     * A new account has role 0 until the picker sets another.
     */
    int type = 0;
    public void edit(View v){
        // The checks run in order and stop at the first failure, each with its own toast: name not
        // empty, password 8 to 20 characters, confirmation not empty, confirmation equal to the
        // password, phone of 11 characters starting with '1', refund password 8 to 20 characters.
        // A 7-character password such as "abc1234" is rejected; "abc12345" passes.
        String cashiername = ((TextView) findViewById(R.id.d1)).getText().toString();
        if(cashiername==null||cashiername.length()==0){
            Toast.makeText(this,"用户名不能为空",Toast.LENGTH_LONG).show();
            return;
        }

        String password = ((TextView) findViewById(R.id.d4)).getText().toString();
        if(password==null||password.length()<8||password.length()>20){
            Toast.makeText(this,"登录密码密码不能为空,且8-20位",Toast.LENGTH_LONG).show();
            return;
        }

        String password2 = ((TextView) findViewById(R.id.d5)).getText().toString();
        // An empty confirmation gets its own message before the equality test is reached.
        if(password2==null||password2.length()==0){
            Toast.makeText(this,"再次输入密码",Toast.LENGTH_LONG).show();
            return;
        }
        if(!password.equals(password2)){
            Toast.makeText(this,"两次登录密码不一致",Toast.LENGTH_LONG).show();
            return;
        }
        String username = ((TextView) findViewById(R.id.d2)).getText().toString();
        // Only the length and the first character are checked, so other non-digit characters pass.
        if(username==null||username.length()!=11||username.charAt(0)!='1'){
            Toast.makeText(this,"请输入正确手机号",Toast.LENGTH_LONG).show();
            return;
        }

        String refundpwd = ((TextView) findViewById(R.id.d6)).getText().toString();
        if(refundpwd==null||refundpwd.length()<8||refundpwd.length()>20){
            Toast.makeText(this,"退款密码密码不能为空,且8-20位",Toast.LENGTH_LONG).show();
            return;
        }
        String url = HttpPath.httpPath6()+"platformapi/business/cashier/add";

        // Unlike the edit request, no id is sent. refund_effective_duration is "0" and status is
        // "1", so every account made here starts enabled, and the checkstand flags use the same
        // fixed values as on the edit screen.
        Map<String,String> map = new HashMap<String,String>();

        map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        map.put("mstatus", ""+type);
        map.put("cashiername", cashiername);
        map.put("username", username);
        map.put("password", password);
        map.put("refundpwd", refundpwd);
        map.put("checkstandcard", "1");
        map.put("checkstandmember", "1");
        map.put("is_allow_recharge", "1");
        map.put("checkstandorder", "2");
        map.put("refund_effective_duration", "0");
        map.put("is_refund_auth", ""+is_refund_auth);
        map.put("status", "1");
        map.put("change_shifts_print_type", ""+change_shifts_print_type);

        // the parameters hold both passwords, so only the url is logged
        if(HttpPath.isDebug) System.out.println("---"+url);
        OkHttpHelper.getInstance().post(url,map,new FBSimpleCallBack<Result3>(this){

            @Override
            public void onSuccess(Response response, Result3 result) {
                try{
                    // The server message is shown whatever the reply code is (the error toast when
                    // there is none); only "SUCCESS" sets finishcalled and closes the screen.
                    BToast.show(result!=null&&result.getMessage()!=null?result.getMessage():"服务端返回异常！");
                    if(result!=null&&"SUCCESS".equals(result.getCode())){
                        BaseActivity.finishcalled = true;
                        finish();
                    }



                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                // Server and network errors only show a toast, and the typed values stay in place
                // for another attempt.
                BToast.show("服务端返回异常！");

            }

            @Override
            public void onFail(Request request, IOException e) {
                BToast.show("服务端连接异常！");

            }

            @Override
            public void onRequestBefore(Request request) {

            }
        });







    }
}
