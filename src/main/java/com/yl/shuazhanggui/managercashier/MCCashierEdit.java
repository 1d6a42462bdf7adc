/*
 * Edits an existing cashier account. onCreate reads the cashier record passed in the intent under
 * "data" and parses its role, status, refund permission and shift-print setting into int fields,
 * then wires the two radio groups. init fills the views from the same record and adds an amount
 * filter. The radio groups and the two toggled overlay pickers change only those int fields and
 * their labels. edit reads the fields, plus the name, phone and amount views, and posts the whole
 * record back; nothing reaches the server before then.
 */
package com.yl.shuazhanggui.managercashier;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

public class MCCashierEdit extends BaseActivity {
    RelativeLayout root;
    /**
     * Overlay views added straight into root by the two pickers; each is null whenever its picker
     * is closed, and that is what lets the next tap open it again.
     */
    View popupWindow;
    View popupWindow2;
    //修改收银员
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated into a held RelativeLayout instead of being set by id, so the
        // activity keeps a reference to the container that the picker overlays are added to and
        // removed from.
        root = (RelativeLayout) inflater.inflate(R.layout.mc_cashier_edit,null);
        super.setContentView(root);

        Intent intent = getIntent();
        data = (CashierBean.Databean.Cashier)intent.getSerializableExtra("data");
        // Integer.parseInt throws NumberFormatException on a null, empty or non-numeric value, so
        // the record must carry all four values as digit strings or the screen fails to open.
        // These parsed values are what edit sends if the user changes nothing.
        type = Integer.parseInt(data.getMstatus());
        status = Integer.parseInt(data.getStatus());
        is_refund_auth = Integer.parseInt(data.getIs_refund_auth());
        change_shifts_print_type = Integer.parseInt(data.getChange_shifts_print_type());

        RadioGroup radioGroup = (RadioGroup) super.findViewById(R.id.d7);
        // Keeps is_refund_auth in step with the first group: d71 gives 1 and d72 gives 0. The
        // drawables are swapped by hand so the checked button shows mc2 and the other shows mc6.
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
        // This group maps in the opposite order to its buttons: d81 gives change_shifts_print_type
        // 2 and d82 gives 1.
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final RadioButton rb1 = (RadioButton) findViewById(R.id.d81);
                final RadioButton rb2 = (RadioButton) findViewById(R.id.d82);
                switch (checkedId){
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

        // init reads data, so it must run after the record has been loaded above.
        init();

    }

    /**
     * Copies the record into the views and redraws the radio drawables to match the stored flags.
     * It changes drawables directly instead of checking a button, so the group listeners do not
     * fire here.
     */
    public void init(){
        TextView d1 = (TextView)super.findViewById(R.id.d1);
        d1.setText(data.getCashiername());//收银名称

        TextView d2 = (TextView)super.findViewById(R.id.d2);
        d2.setText(data.getUsername());//（收银）手机号
        // The phone field is disabled, so edit sends back the number the record came with.
        d2.setEnabled(false);

        TextView tv = (TextView) super.findViewById(R.id.d3);
        // Only "1" and "0" get a label; any other role value leaves the layout's own text in
        // place.
        switch (data.getMstatus()) {
            case "1":
                tv.setText("店长");
                break;
            case "0":
                tv.setText("收银员");
                break;
        }//收银员类型

        RadioButton rb1 = (RadioButton)findViewById(R.id.d71);
        RadioButton rb2 = (RadioButton)findViewById(R.id.d72);
        // A value other than "1" or "0" leaves the drawables as the layout draws them, while the
        // field keeps the number parsed in onCreate.
        switch (data.getIs_refund_auth()){
            case "1":
                rb1.setButtonDrawable(R.drawable.mc2);
                rb2.setButtonDrawable(R.drawable.mc6);
                is_refund_auth = 1;

                break;
            case "0":
                rb1.setButtonDrawable(R.drawable.mc6);
                rb2.setButtonDrawable(R.drawable.mc2);
                is_refund_auth = 0;

                break;
        }

        RadioButton rb3 = (RadioButton)findViewById(R.id.d81);
        RadioButton rb4 = (RadioButton)findViewById(R.id.d82);
        switch (data.getChange_shifts_print_type()){
            // "2" belongs to the first button, matching the mapping in the d8 listener.
            case "2":
                change_shifts_print_type = 2;
                rb3.setButtonDrawable(R.drawable.mc2);
                rb4.setButtonDrawable(R.drawable.mc6);
                break;
            case "1":
                change_shifts_print_type = 1;
                rb3.setButtonDrawable(R.drawable.mc6);
                rb4.setButtonDrawable(R.drawable.mc2);
                break;
        }




        TextView tv2 = (TextView) super.findViewById(R.id.d9);
        switch (data.getStatus()) {
            case "1":
                tv2.setText("正常");
                break;
            case "0":
                tv2.setText("禁用");
                break;
        }//（收银）状态

        enter_the_amount = (EditText)super.findViewById(R.id.d10);
        // Limits the custom amount to a plain decimal with at most two fraction digits. Each
        // setText runs this watcher again on the corrected text, and that text then passes every
        // check.
        enter_the_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // The digits after the point number length - 1 - index of the point. For
                    // "12.345" that is 6 - 1 - 2 = 3, so the text is cut at index + 3 and becomes
                    // "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf("." ) + 3);
                        enter_the_amount.setText(s);
                        enter_the_amount.setSelection(s.length());
                    }
                }
                // If the whole trimmed text is a lone ".", it becomes "0." with the cursor placed
                // after it at position 2.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    enter_the_amount.setText(s);
                    enter_the_amount.setSelection(2);
                }
                // A leading zero may only be followed by a point: "05" collapses to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        enter_the_amount.setText(s.subSequence(0, 1));
                        enter_the_amount.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor to the end after every change, including the rewrites made
                // above.
                enter_the_amount.setSelection(enter_the_amount.getText().toString().trim().length());
            }
        });
        // When a caller passes "f" as true, the screen opens with focus on the amount field.
        boolean f = getIntent().getBooleanExtra("f",false);
        if(f){
            enter_the_amount.requestFocus();
        }
    }
    public void back(View v){
        // Logs the return event and sets the shared finishcalled flag before closing; nothing is
        // saved.
        onevent("cashier_detail_edit_return");
        BaseActivity.finishcalled = true;
        finish();
    }

    public void edit(View v){
        String username = ((EditText) findViewById(R.id.d2)).getText().toString();
        // The phone must be exactly 11 characters and start with '1'; the other characters are not
        // checked. Because the field is disabled, this only rejects a record whose stored number
        // already fails the rule.
        if(username==null||username.length()!=11||username.charAt(0)!='1'){
            Toast.makeText(this,"请输入正确手机号",Toast.LENGTH_LONG).show();
            return;
        }
        String cashiername = ((EditText) findViewById(R.id.d1)).getText().toString();
        // The amount is sent as typed and may be empty; only the watcher in init shapes it.
        String custom_amount = ((EditText) findViewById(R.id.d10)).getText().toString();
        String url = HttpPath.httpPath6()+"platformapi/business/cashier/edit";

        // Every field is sent on each save. Role, status, refund and print flags come from the int
        // fields, refund_effective_duration and id come back unchanged from the record, and the
        // checkstand entries are fixed constants.
        Map<String,String> map = new HashMap<String,String>();

        map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        map.put("mstatus", ""+type);
        map.put("cashiername", cashiername);
        map.put("username", username);
        map.put("custom_amount", custom_amount);
        map.put("checkstandcard", "1");
        map.put("checkstandmember", "1");
        map.put("is_allow_recharge", "1");
        map.put("checkstandorder", "2");
        map.put("refund_effective_duration", data.getRefund_effective_duration());
        map.put("is_refund_auth", ""+is_refund_auth);
        map.put("status", ""+status);
        map.put("id", data.getId());
        map.put("change_shifts_print_type", ""+change_shifts_print_type);

        if(HttpPath.isDebug) System.out.println("---"+url+map);
        OkHttpHelper.getInstance().post(url,map,new FBSimpleCallBack<Result3>(this){

            @Override
            public void onSuccess(Response response, Result3 result) {
                try{
                    // Only a result with code "SUCCESS" closes the screen. Any other reply leaves
                    // the screen open and shows the server message, or the error toast when it has
                    // none. Any exception thrown in this block is caught and only printed.
                    if(result!=null&&"SUCCESS".equals(result.getCode())){
                        onevent("cashier_detail_edit_preserve");
                        BToast.show(result.getMessage());
                        BaseActivity.finishcalled = true;
                        finish();
                    }else{
                        BToast.show(result!=null&&result.getMessage()!=null?result.getMessage():"服务端返回异常！");
                    }



                }catch (Exception e){
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                // Server and connection failures only show a toast and keep the screen open, so
                // the user can try again.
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
        /**
         * These defaults hold only until onCreate overwrites them from the record.
         */
        int type = 1;
        int status = 1;
        int is_refund_auth = 1;
        int change_shifts_print_type = 2;
        CashierBean.Databean.Cashier data;
        EditText enter_the_amount;
    /**
     * 展示PopupWindow
     */
    public void showPopupWindow(View view) {


        // Tapping the anchor while the role picker is shown closes it instead of adding a second
        // copy.
        if(popupWindow!=null&&popupWindow.isShown()){
            root.removeView(popupWindow);
            popupWindow = null;
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.mc_type, null);
        // The view is stored before it is added, so the choice listeners and the next toggle can
        // find and remove it.
        this.popupWindow = popupView;

        LinearLayout ll2 = (LinearLayout) popupView.findViewById(R.id.choose_2);
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // choose_2 sets role 0 with the label 收银员, and choose_1 sets role 1 with 店长.
                // Either choice removes the overlay and clears the field.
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

        // A view that is not attached has no size yet. It is measured with UNSPECIFIED specs to
        // get its natural size, then laid out at that size so getHeight returns it.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(w, h);
        popupView.layout(0, 0, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
        int[] poss = new int[2]; //位置的缓存
        view.getLocationOnScreen(poss);
        params.leftMargin = poss[0];
        // Places the overlay directly above the anchor, using the anchor's screen coordinates as
        // margins within root. With the anchor at (40, 800) and an overlay 200 pixels high, the
        // margins are left 40 and top 600.
        params.topMargin = poss[1]-popupView.getHeight();

        root.addView(popupWindow,params);


    }

    /**
     * 展示PopupWindow
     */
    public void showPopupWindow2(View view) {


        // The status picker uses the same toggle but keeps its own view in popupWindow2, so it
        // does not affect the role picker.
        if(popupWindow2!=null&&popupWindow2.isShown()){
            root.removeView(popupWindow2);
            popupWindow2 = null;
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.mc_status, null);
        this.popupWindow2 = popupView;

        LinearLayout ll2 = (LinearLayout) popupView.findViewById(R.id.choose_2);
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // choose_2 sets status 0, shown as 禁用, and choose_1 sets status 1, shown as 正常;
                // edit sends whichever value is current.
                status = 0;

                TextView tv = (TextView) findViewById(R.id.d9);
                tv.setText("禁用");

                // 隐藏popwindow
                root.removeView(popupWindow2);
                popupWindow2 = null;
            }
        });
        LinearLayout ll1 = (LinearLayout) popupView.findViewById(R.id.choose_1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                TextView tv = (TextView) findViewById(R.id.d9);
                tv.setText("正常");

                // 隐藏popwindow
                root.removeView(popupWindow2);
                popupWindow2 = null;
            }
        });

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(w, h);
        popupView.layout(0, 0, popupView.getMeasuredWidth(), popupView.getMeasuredHeight());


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupView.getMeasuredWidth(), popupView.getMeasuredHeight());
        int[] poss = new int[2]; //位置的缓存
        view.getLocationOnScreen(poss);
        params.leftMargin = poss[0];
        params.topMargin = poss[1]-popupView.getHeight();

        root.addView(popupWindow2,params);


    }

    public void disable(View v){
        
    }
    public void del(View v){

    }
}
