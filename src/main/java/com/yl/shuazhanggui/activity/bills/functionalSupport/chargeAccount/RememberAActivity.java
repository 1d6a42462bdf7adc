/*
 * Collects hand-entered amounts for eleven fixed categories, with ids 1 to 11, plus an optional
 * remark, and posts them as one accounting record. A save tap that passes ClickIntervalUtils runs
 * RememberAPreservation. That method checks every non-blank field, builds a JSON array string into
 * the parameter field, and then calls getPreservationData. getPreservationData sends the array
 * with the cached merchant number and closes the screen when the server reports success. Any
 * failure before the request, such as an overlong amount or no amounts at all, shows a message and
 * sends nothing.
 */
package com.yl.shuazhanggui.activity.bills.functionalSupport.chargeAccount;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.Result;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 记一笔
 */

public class RememberAActivity extends BaseActivity implements View.OnClickListener {

    private Button button_back;
    private Button preservation;
    /**
     * The field order here matches the category ids sent on save: cash collection is 1, then 2, 3
     * and so on, through to edit_other_categories at 11.
     */
    private EditText edit_cash_collection, edit_wechat_transfer, edit_alipay_transfer;//现金收款、微信收款、支付宝收款
    private EditText edit_beautiful_regiment,edit_word_mouth;//美团点评、口碑收款
    private EditText edit_public_comment,edit_beautiful_regiment_takeaway,edit_are_you_hungry;//大众点评、外卖、饿了么
    private EditText edit_word_mouth_takeaway,edit_baidu_takeaway,edit_other_categories;//口碑外卖、百度外卖、其他
    private EditText edit_remark;//备注

    /**
     * Holds the JSON array built by RememberAPreservation. getPreservationData reads it, so it
     * must be set before that call.
     */
    private String parameter;
    /**
     * The shared OkHttpHelper instance, set in onCreate and cleared in onDestroy.
     */
    private OkHttpHelper mHttpHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remember_a);
        mHttpHelper = OkHttpHelper.getInstance();
        initView();
    }

    private void initView() {
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);

        edit_cash_collection = (EditText) findViewById(R.id.edit_cash_collection);
        edit_wechat_transfer = (EditText) findViewById(R.id.edit_wechat_transfer);
        edit_alipay_transfer = (EditText) findViewById(R.id.edit_alipay_transfer);

        edit_beautiful_regiment = (EditText) findViewById(R.id.edit_beautiful_regiment);
        edit_word_mouth = (EditText) findViewById(R.id.edit_word_mouth);

        edit_public_comment = (EditText) findViewById(R.id.edit_public_comment);
        edit_beautiful_regiment_takeaway = (EditText) findViewById(R.id.edit_beautiful_regiment_takeaway);
        edit_are_you_hungry = (EditText) findViewById(R.id.edit_are_you_hungry);

        edit_word_mouth_takeaway = (EditText) findViewById(R.id.edit_word_mouth_takeaway);
        edit_baidu_takeaway = (EditText) findViewById(R.id.edit_baidu_takeaway);
        edit_other_categories = (EditText) findViewById(R.id.edit_other_categories);

        edit_remark = (EditText) findViewById(R.id.edit_remark);

        // The remark is capped at 30 characters while typing, which is why save does no separate
        // length check on it.
        edit_remark.setFilters( new InputFilter[]{ new InputFilter.LengthFilter(30) });

        preservation = (Button) findViewById(R.id.preservation);
        preservation.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back://返回
                onBackPressed();
                break;
            case R.id.preservation://保存
                // Save runs only when isFastClick() returns true, so the timing rule in
                // ClickIntervalUtils decides which taps can post a record.
                if (ClickIntervalUtils.isFastClick()) {
                    RememberAPreservation();
                }
                break;
        }

    }

    //保存
    private void RememberAPreservation() {
        // These are parallel lists: index i in both describes one entry, and entries follow field
        // order, not input order.
        ArrayList<String> CategoryIdList = new ArrayList<>();
        ArrayList<String> MoneyList = new ArrayList<>();

        // The limit is checked against the raw EditText length, which counts spaces. For example,
        // " 12345678901  " has length 14 and is rejected, even though its trimmed text has 11
        // characters.
        int maxlength = 13;
        if (!edit_cash_collection.getText().toString().trim().isEmpty()) {
            if(edit_cash_collection.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                // Returning here aborts the whole save: no request is sent even if the other
                // fields are valid. Fields are checked top to bottom, so the first overlong one
                // stops it.
                return;
            }
            // This is the fixed category id for this field, paired with the trimmed amount at the
            // same index.
            CategoryIdList.add("1");
            MoneyList.add(edit_cash_collection.getText().toString().trim());
        }
        if (!edit_wechat_transfer.getText().toString().trim().isEmpty()) {
            if(edit_wechat_transfer.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("2");
            MoneyList.add(edit_wechat_transfer.getText().toString().trim());
        }
        if (!edit_alipay_transfer.getText().toString().trim().isEmpty()) {
            if(edit_alipay_transfer.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("3");
            MoneyList.add(edit_alipay_transfer.getText().toString().trim());
        }
        if (!edit_beautiful_regiment.getText().toString().trim().isEmpty()) {
            if(edit_beautiful_regiment.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("4");
            MoneyList.add(edit_beautiful_regiment.getText().toString().trim());
        }
        if (!edit_word_mouth.getText().toString().trim().isEmpty()) {
            if(edit_word_mouth.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("5");
            MoneyList.add(edit_word_mouth.getText().toString().trim());
        }

        if (!edit_public_comment.getText().toString().trim().isEmpty()) {
            if(edit_public_comment.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("6");
            MoneyList.add(edit_public_comment.getText().toString().trim());
        }
        if (!edit_beautiful_regiment_takeaway.getText().toString().trim().isEmpty()) {
            if(edit_beautiful_regiment_takeaway.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("7");
            MoneyList.add(edit_beautiful_regiment_takeaway.getText().toString().trim());
        }
        if (!edit_are_you_hungry.getText().toString().trim().isEmpty()) {
            if(edit_are_you_hungry.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("8");
            MoneyList.add(edit_are_you_hungry.getText().toString().trim());
        }

        if (!edit_word_mouth_takeaway.getText().toString().trim().isEmpty()) {
            if(edit_word_mouth_takeaway.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("9");
            MoneyList.add(edit_word_mouth_takeaway.getText().toString().trim());
        }
        if (!edit_baidu_takeaway.getText().toString().trim().isEmpty()) {
            if(edit_baidu_takeaway.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("10");
            MoneyList.add(edit_baidu_takeaway.getText().toString().trim());
        }
        if (!edit_other_categories.getText().toString().trim().isEmpty()) {
            if(edit_other_categories.length() > maxlength){
                Toast.makeText(this, "金额超限！", Toast.LENGTH_SHORT).show();
                return;
            }
            CategoryIdList.add("11");
            MoneyList.add(edit_other_categories.getText().toString().trim());
        }

        // When every field is blank, the user is prompted and no request is made.
        if (CategoryIdList.size() == 0) {
            BToast.show("请输入金额");
            return;
        }

        // Builds the array by hand, inserting amounts exactly as typed. For example, cash "12.5"
        // and the third field "8" give
        // [{"category_id":"1","money":"12.5"},{"category_id":"3","money":"8"}].
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        for (int i = 0; i < CategoryIdList.size(); i++) {
            // Adds a comma before every entry except the first, so the array has no trailing
            // separator.
            if (i != 0) {
                stringBuffer.append(",");
            }
            stringBuffer.append("{" + "\"category_id\":" + "\"" + CategoryIdList.get(i) + "\"" + "," + "\"money\":" + "\"" + MoneyList.get(i) + "\"}");
        }
        stringBuffer.append("]");

        parameter = String.valueOf(stringBuffer);
        getPreservationData();
    }


    private void getPreservationData() {
        // The query string selects the module. The action itself is chosen by the "a" parameter
        // below.
        String path = HttpPath.httpPath2()+"?g=AppApi&m=Accounting";//正式
        Map<String, String> param = new HashMap<String, String>();
        param.put("a", "addAccounting");
        param.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        // money_type is always "1" for records created on this screen.
        param.put("money_type", "1");
        param.put("remark", edit_remark.getText().toString().trim());
        // Sends the JSON text built by RememberAPreservation as a single form field.
        param.put("parameter", parameter);
        mHttpHelper.post(path, param, new FBSimpleCallBack<Result>(this) {
            @Override
            public void onSuccess(Response response, Result result) {
                // On server success the screen closes through onBackPressed. Otherwise the
                // server's message is shown and the entered values stay.
                if (result.is_success()) {
                    onBackPressed();
                }else {
                    BToast.show(result.getResult_msg());
                }
            }

            @Override
            public void onError(Response response, int code, String msg, Exception e) {

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onRequestBefore(Request request) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Drops this activity's reference to the helper. The callback above does not use
        // mHttpHelper, so a response arriving later does not touch it.
        mHttpHelper=null;
        super.onDestroy();
    }
}
