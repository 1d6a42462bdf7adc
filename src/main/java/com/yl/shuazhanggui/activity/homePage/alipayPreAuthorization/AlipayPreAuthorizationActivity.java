/*
 * Runs the pre-authorization screen, where a cashier enters an amount and starts one of three
 * flows: a card pre-authorization on a payment terminal, a camera-scan pre-authorization, or a
 * remote pre-authorization sent to a phone number. The page field, set by tab, decides which flow
 * each button starts. The card flow creates a server order in getoutOrderNo, hands it to a
 * terminal component, reads the terminal's reply in onActivityResult and reports it back in
 * getPreLicensingData. The remote flow chains getSMSOrderNo, getShortLink and sendSms, each
 * starting only from the previous call's success callback. Progress is shown through one shared
 * HintDialog.
 */
package com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duoyi.provider.qrscan.activity.MipcaActivityCapture;
import com.google.gson.Gson;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.fragment.CalculatorFragment;
import com.yl.shuazhanggui.json.PayByCardGetOrderNumResult;
import com.yl.shuazhanggui.json.RemotePreResult;
import com.yl.shuazhanggui.json.Result;
import com.yl.shuazhanggui.json.TxndetailTResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.DateFormat;
import com.yl.shuazhanggui.mytools.SysUtils;
import com.yl.shuazhanggui.n900.GetTermid;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.ResultReceiver;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 预授权：刷卡、扫码及远程预授权
 */
public class AlipayPreAuthorizationActivity extends BaseActivity implements View.OnClickListener {
    private int hide;
    private EditText enter_the_amount, enter_the_remote_amount, input_message_type;//输入金额，备注
    private Button authorization_by_card, ll_authorization_by_mobile;//预授权按钮
    private ImageButton button_back;//返回按钮
    /**
     * Reset to an empty builder in tab and used only to clear the amount field of the tab being
     * shown.
     */
    private StringBuilder sb = new StringBuilder("0");//收款,金额
    /**
     * One Intent reused across calls of preAuthorizationByMobile, so extras from an earlier call
     * stay on it unless the same key is written again.
     */
    private Intent intent = new Intent();
    CalculatorFragment fg;

    /**
     * Set only in onCreate, and only when the model is N910 or N900, so on every other model both
     * device fields stay null.
     */
    private N900Device n900Device;
    private Printer printer;
    private OkHttpHelper mHttpHelper;
    /**
     * Holds the order number from the last preCreateOrder reply: trace_num in the remote flow and
     * out_transaction_id in the card flow. getPreLicensingData sends it and then clears it.
     */
    private String outOrderNo;
    /**
     * The card-result fields (amount, traceNo, cardNo, termid, card_passageway, detail) are filled
     * from the terminal reply in onActivityResult and read later by getPreLicensingData.
     * client_type is set to "1" before an order is created.
     */
    private String room = "", client_type = "", detail = "", amount = "",
            traceNo = "", cardNo = "", termid = "", card_passageway = "", time = "", print_contents_left = "";
    /**
     * Shared dialog built in initView and used by PromptMessageDialog. onPause sets it to null,
     * but only when it was showing.
     */
    private Dialog dialog;
    /**
     * 0 while tab1 is shown (card and scan), 1 while tab2 is shown (remote). onClick reads it to
     * choose the flow.
     */
    int page;
    /**
     * Created lazily by StartHintDialog and kept for the life of the activity, so all network
     * steps reuse one instance.
     */
    HintDialog hintDialog = null;

    /**
     * The device lookup must run before initView, because the rest of the screen assumes printer
     * is already set on supported models.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_authorization);
        mHttpHelper = OkHttpHelper.getInstance();
        if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
            n900Device = N900Device.getInstance(this);
            printer = n900Device.getPrinter();
        }
        initView();
    }

    /**
     * Wires the back button, both amount fields with the same input filter, the three action
     * buttons, and finally selects tab1 so page and visibility start in a known state.
     */
    private void initView() {
        dialog = new Dialog(AlipayPreAuthorizationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        button_back = (ImageButton) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);//返回按钮
        input_message_type = (EditText) findViewById(R.id.enter_the_remark);//备注
        enter_the_amount = (EditText) findViewById(R.id.enter_the_amount);//收款,金额
        // Returns true, which consumes the action, only when a key event is present and it is the
        // Enter key. IME actions that arrive without an event are passed on.
        enter_the_amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                boolean enterCode = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    enterCode = true;
                }
                return enterCode;
            }
        });
        //对EditText设置输入的监听
        enter_the_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Rewrites the text in place to keep a valid money format. "12.345" is cut to "12.34",
            // a lone "." becomes "0.", and "05" collapses to "0". Each setText fires this watcher
            // again, and the loop ends once the corrected text passes every check.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //最多保留两位小数，补全前导0，去掉多余的前导0
                if (s.toString().contains(".")) {
                    // Counts the digits after the point. For "12.345", length 6 minus 1 minus
                    // index 2 gives 3, which is more than 2, so the text is cut at index 2+3 and
                    // leaves "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        enter_the_amount.setText(s);
                        enter_the_amount.setSelection(s.length());
                    }
                }
                // substring(0) is the whole trimmed text, so this matches only when the field
                // holds nothing but ".". The cursor then goes to index 2, after "0.".
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    enter_the_amount.setText(s);
                    enter_the_amount.setSelection(2);
                }
                // A leading zero followed by anything but a point keeps only the zero. Typing "5"
                // after "0" gives "05", which is reset to "0", while "0.5" passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        enter_the_amount.setText(s.subSequence(0, 1));
                        enter_the_amount.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor to the end of the trimmed text after every change, including
                // the rewrites above.
                enter_the_amount.setSelection(enter_the_amount.getText().toString().trim().length());//光标跟随
            }
        });

        enter_the_remote_amount = (EditText) findViewById(R.id.mount);//收款,金额
        enter_the_remote_amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent event) {
                boolean enterCode = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    enterCode = true;
                }
                return enterCode;
            }
        });
        //对EditText设置输入的监听
        enter_the_remote_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same formatting rules as the first amount field. This field has the id mount, which
            // preRemote reads again through findViewById.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //最多保留两位小数，补全前导0，去掉多余的前导0
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        enter_the_remote_amount.setText(s);
                        enter_the_remote_amount.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    enter_the_remote_amount.setText(s);
                    enter_the_remote_amount.setSelection(2);
                }
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        enter_the_remote_amount.setText(s.subSequence(0, 1));
                        enter_the_remote_amount.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                enter_the_remote_amount.setSelection(enter_the_remote_amount.getText().toString().trim().length());//光标跟随
            }
        });
        // The three buttons below change their label and meaning with page. onClick maps each id
        // to a flow using the current page.
        ll_authorization_by_mobile = (Button) findViewById(R.id.ll_authorization_by_mobile);
        ll_authorization_by_mobile.setOnClickListener(this);
        authorization_by_card = (Button) findViewById(R.id.authorization_by_card);//预授权，刷卡
        authorization_by_card.setOnClickListener(this);//预授权，刷卡

        findViewById(R.id.btn_sms).setOnClickListener(this);

        // Selects tab1 at start-up, which sets page to 0 and clears the card-flow amount.
        tab(findViewById(R.id.tab1));
    }

    /**
     * Switches between the two tabs. It sets page, shows the matching container, moves the
     * highlight drawable, relabels the buttons, then shows the "one" or "two" button group and
     * clears the amount field of the tab now visible.
     */
    public void tab(View view) {
        if (view.getId() == R.id.tab1) {
            page = 0;
            findViewById(R.id.ll_tab1).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tab2).setVisibility(View.GONE);
            findViewById(R.id.tab1).setBackgroundResource(R.drawable.buttonstyle26);
            findViewById(R.id.tab2).setBackground(null);

            ((Button) findViewById(R.id.btn_sms)).setText("移动支付");
            ((Button) findViewById(R.id.authorization_by_card)).setText("刷卡支付");
            ((Button) findViewById(R.id.ll_authorization_by_mobile)).setText("移动支付");
        } else {
            page = 1;
            findViewById(R.id.ll_tab1).setVisibility(View.GONE);
            findViewById(R.id.ll_tab2).setVisibility(View.VISIBLE);
            findViewById(R.id.tab2).setBackgroundResource(R.drawable.buttonstyle26);
            findViewById(R.id.tab1).setBackground(null);

            ((Button) findViewById(R.id.authorization_by_card)).setText("支付宝授权");
            ((Button) findViewById(R.id.ll_authorization_by_mobile)).setText("微信授权");
        }
        // On a POS device the "two" group is shown on both pages. Elsewhere page 0 shows "one" and
        // page 1 shows "two".
        if (CacheInstance.getInstance().isPOS()) {
            if (page == 0) {
                findViewById(R.id.two).setVisibility(View.VISIBLE);
                findViewById(R.id.one).setVisibility(View.GONE);
            } else {
                findViewById(R.id.two).setVisibility(View.VISIBLE);
                findViewById(R.id.one).setVisibility(View.GONE);
            }
        } else {
            if (page == 0) {
                findViewById(R.id.two).setVisibility(View.GONE);
                findViewById(R.id.one).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.two).setVisibility(View.VISIBLE);
                findViewById(R.id.one).setVisibility(View.GONE);
            }
        }
        // Only the field of the tab now visible is cleared. The hidden tab's field keeps what was
        // typed.
        sb = new StringBuilder();
        if (page == 0) {
            enter_the_amount.setText(sb.toString());
        } else {
            enter_the_remote_amount.setText(sb.toString());
        }
    }

    /**
     * Dispatches clicks. On page 0 the card button starts the card flow, and both other buttons
     * start the camera-scan flow. On page 1 they start the remote flow with payType
     * "alipay_freeze_0" or "wx_freeze_0", after logging an event through onevent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.authorization_by_card://预授权，刷卡
                if (page == 0) {
                    preAuthorizationByCard();
                } else {
                    super.onevent("preauth_alipay_remote");
                    preRemote("alipay_freeze_0");
                }
                break;
            case R.id.ll_authorization_by_mobile://预授权，摄像头扫码
                if (page == 0) {
                    preAuthorizationByMobile();
                } else {
                    super.onevent("preauth_wechat_remote");
                    preRemote("wx_freeze_0");
                }
                break;
            case R.id.btn_sms:
                if (page == 0) {
                    preAuthorizationByMobile();
                } else {
                    super.onevent("preauth_alipay_remote");
                    preRemote("alipay_freeze_0");
                }
                break;
            case R.id.button_back://退出预授权
                onBackPressed();
                break;
            // btn_add belongs to the dialog_prompt_message layout. By the time it is clicked,
            // PromptMessageDialog has pointed input_message_type at that layout's EditText, so
            // room takes the dialog's text.
            case R.id.btn_add:
                room = input_message_type.getText().toString();
                dialog.dismiss();
                break;

        }
    }


    /**
     * Checks that the remote amount and the phone are not blank before any request is made. The
     * room number num may be empty and is sent as it is.
     */
    private void preRemote(String type) {
        String mount = ((EditText) findViewById(R.id.mount)).getText().toString().trim();
        if (mount.length() == 0) {
            BToast.show("金额不能为空");
            return;
        }
        String num = ((EditText) findViewById(R.id.num)).getText().toString().trim();
        String phone = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
        if (phone.length() == 0) {
            BToast.show("手机号不能为空");
            return;
        }
        getSMSOrderNo(mount, num, phone, type);
    }


    /**
     * First step of the remote chain. It creates a pending order through preCreateOrder and passes
     * its trace_num to getShortLink. The hint dialog opened here stays up until a later step
     * succeeds or any step fails.
     */
    private void getSMSOrderNo(String mount, String num, String phone, String type) {
        String url = HttpPath.httpPath3() + "unipay/preCreateOrder?";
        Map<String, String> map = new HashMap<>();
        map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        map.put("total_fee", mount);
        map.put("create_status", "000");
        map.put("trans_status", "0");
        map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        map.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        map.put("payType", type);
        map.put("room_num", num);
        map.put("phone", phone);
        StartHintDialog("正在发起预授权！");
        if (HttpPath.isDebug) {
            System.out.println("Bundle===" + url + map);
        }
        mHttpHelper.post(url, map, new FBSimpleCallBack<PayByCardGetOrderNumResult>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, PayByCardGetOrderNumResult result) {
                // The remote flow takes trace_num as the order number, while getoutOrderNo takes
                // out_transaction_id from the same endpoint.
                if (result != null && "SUCCESS".equals(result.getResult_code())) {
                    outOrderNo = result.getTrace_num();
                    // getShortLink is called only when the trace number is not blank; a blank one
                    // ends the chain as a failure.
                    if (!outOrderNo.trim().isEmpty()) {
                        getShortLink(mount, num, phone, outOrderNo);
                    } else {
                        ShutHintDialog();
                        BToast.show("发起预授权失败！");
                    }
                } else {
                    ShutHintDialog();
                    BToast.show("发起预授权失败！");
                }
            }

            // onError shows the server message and onFail only closes the hint. In both cases the
            // chain stops here.
            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show(msg);
                ShutHintDialog();
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }
        });
    }

    /**
     * Second step of the remote chain. It builds a link carrying the merchant number and the
     * order's trace number, posts it with its MD5 digest as size, and on SUCCESS passes result_msg
     * on to sendSms as the code for the message.
     */
    private void getShortLink(String mount, String num, String phone, String order_no) {
        String longUrl = HttpPath.httpPath6() + "ui/web/alipay-auth?merchant_num=" + CacheInstance.getInstance().getMerchant_num() + "&trace_num=" + order_no;
        String size = SysUtils.MD5(longUrl);
        Map<String, String> map = new HashMap<>();
        map.put("longUrl", longUrl);
        map.put("size", size);
        // The hint dialog already exists and is showing at this point, so this call changes its
        // title.
        StartHintDialog("正在发起远程预授权！");
        if (HttpPath.isDebug) {
            System.out.println("Bundle===" + HttpPath.server + "short/init" + map);
        }
        mHttpHelper.post(HttpPath.server + "short/init", map, new FBSimpleCallBack<Result>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, Result result) {
                // Only a SUCCESS result goes on to sendSms. Otherwise the server's result_msg is
                // shown when present, or the generic failure text.
                if (result != null && "SUCCESS".equals(result.getResult_code())) {
                    sendSms(result.getResult_msg(), phone);
                } else {
                    ShutHintDialog();
                    if (result != null && result.getResult_msg() != null) {
                        BToast.show(result.getResult_msg());
                    } else {
                        BToast.show("发起远程预授权失败！");
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show(msg);
                ShutHintDialog();
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }
        });
    }

    /**
     * Last step of the remote chain. It posts the code from getShortLink with the phone number, in
     * both the lowercase and the template-style keys, to sendBatchSms.
     */
    private void sendSms(String code, String phone) {
        String url = HttpPath.httpPath4() + "checkstand/v3/sendBatchSms";
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("phone", phone);

        map.put("TemplateCode", "YOUR_SMS_TEMPLATE_CODE");
        map.put("PhoneNumbers", phone);
        map.put("SignName", "示例签名");

        if (HttpPath.isDebug) {
            System.out.println("Bundle===" + url + map);
        }
        mHttpHelper.post(url, map, new FBSimpleCallBack<RemotePreResult>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, RemotePreResult result) {
                // This endpoint reports success as code "OK" rather than result_code "SUCCESS".
                // Success closes the hint and finishes the activity.
                if (result != null && "OK".equals(result.getCode())) {
                    ShutHintDialog();
                    BToast.show("发起远程预授权成功！");
                    finishcalled = true;
                    finish();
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
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show(msg);
                ShutHintDialog();
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }
        });
    }

    /*刷卡预授权*/
    private void preAuthorizationByCard() {
        // Validates the card-flow amount: blank, "0" and "0.00" are each stopped with a short
        // prompt before anything is sent.
        super.onevent("preauth_card_payment");
        if (enter_the_amount.getText().toString().trim().isEmpty()) {
            PromptDialog("收款金额不能为空");
            return;
        } else {
            if (Double.valueOf(enter_the_amount.getText().toString().trim()) == 0) {
                PromptDialog("收款金额不能为0");
                return;
            }
        }
        // The toast does not return. Whether an order is created is decided by the branches below,
        // which also accept the models APOS A7 and APOS A8.
        if (!((CacheInstance.getmodel().equals("N910")) || (CacheInstance.getmodel().equals("N900"))) && CacheInstance.getBrandModel().indexOf("APOS") < 0 && !CacheInstance.getBrandModel().equals("SUNMI-NO")) {
            BToast.show("不支持的机型！");
        }
        // Only when ClickIntervalUtils.isFastClick returns true is any request sent.
        if (ClickIntervalUtils.isFastClick()) {
            // Both branches set client_type to "1" and call getoutOrderNo. getPreLicensingData
            // later reads that value to choose its success message.
            if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().indexOf("APOS") >= 0 || CacheInstance.getBrandModel().equals("SUNMI-NO")) {
                client_type = "1";
                getoutOrderNo();
            } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                try {
                    client_type = "1";
                    getoutOrderNo();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 输入房间号，摄像头扫码预授权
     */
    private void preAuthorizationByMobile() {
        // Unlike the card flow, the click gate runs before validation here. An accepted click then
        // checks the amount the same way.
        super.onevent("preauth_mobile_payment");
        if (ClickIntervalUtils.isFastClick()) {
            if (enter_the_amount.getText().toString().trim().isEmpty()) {
                PromptDialog("收款金额不能为空");
                return;
            } else {
                if (Double.valueOf(enter_the_amount.getText().toString().trim()) == 0) {
                    PromptDialog("收款金额不能为0");
                    return;
                }
            }
            // The room number comes from the remark field and is passed on as room_num.
            room = input_message_type.getText().toString();//房间号
            // Hands amount, room, merchant, terminal and cashier to the scanner screen, with state
            // "AlipayPreAuthorization" so that screen can tell where it was started. onBackPressed
            // then closes this screen, so the result is not returned here.
            intent.setClass(this, MipcaActivityCapture.class);
            intent.putExtra("popt", "需要使用摄像头预授权扫码");
            intent.putExtra("total_fee", enter_the_amount.getText().toString().trim());
            intent.putExtra("room_num", room);
            intent.putExtra("merchant_num", CacheInstance.getInstance().getMerchant_num());
            intent.putExtra("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
            intent.putExtra("cashier_num", CacheInstance.getInstance().getCashier_num());
            intent.putExtra("state", "AlipayPreAuthorization");
            startActivity(intent);
            onBackPressed();
        }
    }

    /**
     * Shows a short message in its own local dialog, which hides the shared dialog field. A
     * background thread checks the time every 100 ms and dismisses the dialog once a second has
     * passed.
     */
    private void PromptDialog(String message) {
        LayoutInflater inflate = LayoutInflater.from(this);
        LinearLayout dDialogLayout = (LinearLayout) inflate.inflate(
                R.layout.dialog_prompt, null);
        TextView message_text = (TextView) dDialogLayout.findViewById(R.id.text);
        message_text.setText(message);
        //最小宽度为屏幕宽度的0.8
        double width = AlipayPreAuthorizationActivity.super.getWindowManager().getDefaultDisplay().getWidth() * 0.8;
        dDialogLayout.setMinimumWidth((int) width);
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dDialogLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // The content is set again through the window after show.
        dialog.getWindow().setContentView(dDialogLayout);
        new Thread(new Runnable() {
            public void run() {
                //当前毫秒
                long startTime = System.currentTimeMillis();
                boolean istimeout = true;
                while (istimeout) {
                    //获取当前时间，也是毫秒
                    long currTime = System.currentTimeMillis();
                    // Polls every 100 ms until 1000 ms have passed. An interrupt dismisses the
                    // dialog at once, but the loop goes on and dismisses it again when the second
                    // is up.
                    if (currTime - startTime < 1000) {//当时间小于限定时间，就一直睡眠
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                        istimeout = false;
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void PromptMessageDialog(String message) {
        LayoutInflater inflate = LayoutInflater.from(this);
        LinearLayout dDialogLayout = (LinearLayout) inflate.inflate(
                R.layout.dialog_prompt_message, null);
        TextView message_text = (TextView) dDialogLayout.findViewById(R.id.text);
        message_text.setText(message);
        TextView choose_message_type = (TextView) dDialogLayout.findViewById(R.id.choose_message_type);
        input_message_type = (EditText) dDialogLayout.findViewById(R.id.input_message_type);
        if (room != null) {
            input_message_type.setText(room);
        } else {
            input_message_type.setText("");
        }
        Button btn_add = (Button) dDialogLayout.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        double width = AlipayPreAuthorizationActivity.super.getWindowManager().getDefaultDisplay().getWidth() * 0.8;
        dDialogLayout.setMinimumWidth((int) width);
        dialog.setContentView(dDialogLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.getWindow().setContentView(dDialogLayout);


    }

    /**
     * Creates the card pre-authorization order and hands it to the terminal. Room number, amount,
     * terminal id from GetTermid and fixed values (payType freeze_0, freezeVersion 2, mch_type
     * N910) go to preCreateOrder. The returned out_transaction_id then goes either to Syt.preAuth
     * or to an external terminal component started for result.
     */
    private void getoutOrderNo() {
        room = input_message_type.getText().toString();//房间号
        String url = HttpPath.httpPath3() + "unipay/preCreateOrder?";
        Map<String, String> map = new HashMap<>();
        map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        map.put("total_fee", enter_the_amount.getText().toString().trim());
        map.put("create_status", "000");
        map.put("trans_status", "0");
        map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        map.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        map.put("payType", "freeze_0");
        map.put("freezeVersion", "2");
        map.put("room_num", room);
        map.put("termid", GetTermid.id);
        map.put("mch_type", "N910");
        StartHintDialog("正在发起预授权！");
        if (HttpPath.isDebug) {
            System.out.println("Bundle===" + url + map);
        }
        mHttpHelper.post(url, map, new FBSimpleCallBack<PayByCardGetOrderNumResult>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, PayByCardGetOrderNumResult result) {
                if (result != null && "SUCCESS".equals(result.getResult_code())) {
                    // The hint is closed before the hand-off, so no progress dialog shows while
                    // the terminal is handling the card.
                    ShutHintDialog();
                    outOrderNo = result.getOut_transaction_id();
                    if (!outOrderNo.trim().isEmpty()) {
                        try {
                            // When Syt.hasSYT is set, ResultReceiver.act is pointed at this
                            // activity before Syt.preAuth is called, and the amount is passed as
                            // an integer after SysUtils.toFen converts the typed text. In this
                            // path onActivityResult is not used.
                            if (Syt.hasSYT) {
                                ResultReceiver.act = AlipayPreAuthorizationActivity.this;
                                int amt = Integer.parseInt(SysUtils.toFen(enter_the_amount.getText().toString().trim()));
                                Syt.preAuth(AlipayPreAuthorizationActivity.this, amt, outOrderNo);
                            } else {
                                // The external component takes the amount in yuan as typed, the
                                // order number, and the print fields. Its reply comes back to
                                // onActivityResult under request code 11.
                                client_type = "1";
                                ComponentName componentName = new ComponentName("com.newland.caishen",
                                        "com.newland.caishen.ui.activity.MainActivity");
                                Intent intent = new Intent();
                                intent.setComponent(componentName);
                                Bundle bundle = new Bundle();
                                bundle.putString("msg_tp", "0200");// 消息类型
                                bundle.putString("pay_tp", "0");// 支付类型
                                bundle.putString("proc_tp", "00");// 处理类型
                                bundle.putString("proc_cd", "300000");//处理码
                                bundle.putString("amt", enter_the_amount.getText().toString().trim());//金额(元)
                                bundle.putString("order_no", outOrderNo);//商户订单号
                                bundle.putString("appid", getPackageName());//商户appid
                                // print_info and the custom QR content use the order number
                                // without its first 15 characters. A shorter number throws here,
                                // and the catch below reports the failure, so no terminal screen
                                // opens.
                                bundle.putString("print_info", outOrderNo.substring(15) + "\n房间号：" + room);//打印信息
                                bundle.putBoolean("is_print_pre_auth_qr", false);//不打印预授权二维码
                                bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));//预授权签购单自定义二维码内容
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 11);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BToast.show("发起预授权失败！");
                        }
                    } else {
                        // Reached when the reply is SUCCESS but the order number is blank. The
                        // server message is shown and no terminal call is made.
                        BToast.show(result.getResult_msg());
                    }
                } else {
                    ShutHintDialog();
                    if (result != null && result.getResult_msg() != null) {
                        BToast.show(result.getResult_msg());
                    } else {
                        BToast.show("发起预授权失败！");
                    }
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show(msg);
                ShutHintDialog();
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }
        });
    }

    /**
     * Only the first call creates the dialog. Later calls change the title of that same instance
     * and show it again.
     */
    private void StartHintDialog(String msg) {
        if (hintDialog == null) {
            hintDialog = new HintDialog(this);
            hintDialog.setTitle(msg).show();
        } else {
            hintDialog.setTitle(msg).show();
        }
    }

    /**
     * Dismisses without clearing the reference, so the next StartHintDialog reuses the same
     * instance.
     */
    private void ShutHintDialog() {
        if (hintDialog != null) {
            hintDialog.dismiss();
        }
    }

    /**
     * Dismisses the shared dialog when it is showing and drops the reference. A dialog that is not
     * showing is kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Handles the external terminal's reply to the card flow (request code 11). A reply with no
     * data or no extras is ignored, and the activity stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*预授权请求结果*/
        if (requestCode == 11 && data != null) {
            try {
                if (data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    switch (resultCode) {
                        // On RESULT_OK only a msg_tp of "0210" is acted on. Any other msg_tp does
                        // nothing, and the activity stays open.
                        case RESULT_OK:
                            String msg_tp = bundle.getString("msg_tp");
                            String time_stamp = data.getStringExtra("time_stamp");
                            if ("0210".equals(msg_tp)) {
                                // Parses the txndetail JSON into the fields that
                                // getPreLicensingData sends. The raw text is kept in detail so it
                                // can also be sent as a whole.
                                Gson gson = new Gson();
                                detail = bundle.getString("txndetail");//交易返回报文
                                TxndetailTResult txndetailTResult = gson.fromJson(detail, TxndetailTResult.class);
                                amount = txndetailTResult.getTransamount();
                                traceNo = txndetailTResult.getAuthcode();
                                termid = txndetailTResult.getTermid();
                                cardNo = txndetailTResult.getPriaccount();
                                // Fixed to "N910" for every model and sent as mch_type during the
                                // sync.
                                card_passageway = "N910";
                                getPreLicensingData(time_stamp);
                            }
                            break;

                        // A cancel shows the terminal's reason when one is given. Cancels and all
                        // other result codes then finish the activity without syncing.
                        case RESULT_CANCELED:
                            String reason = bundle.getString("reason");
                            if (reason != null) {
                                BToast.show(reason);
                            }
                            finishcalled = true;
                            finish();
                            break;

                        default:
                            finishcalled = true;
                            finish();
                            break;

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getPrintCotentFront(String time_stamp) {
        //定义时间格式
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date;
        SimpleDateFormat format;
        try {
            //需要转换的字符串类型的时间
            date = formatter1.parse(time_stamp);
            //需要转换的时间格式
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String type = "";
        switch (client_type) {
            case "1":
                type = "预授权成功";
                break;
            case "2":
                type = "预授权完成请求成功";
                break;
            case "3":
                type = "预授权撤销成功";
                break;
            case "4":
                type = "预授权完成撤销成功";
                break;
            default:
                type = "";
                break;
        }
        String content1 = "门店名称:" + CacheInstance.getInstance().getMerchant_name() +
                "\n订单类型:" + type + "\n" +
                "支付方式:POS刷卡预授权" + "\n" +
                "交易时间:" + time +
                "\n=============================";
        String content2 = "\n订单号:" + outOrderNo.substring(15) + "\n" +
                "-----------------------------" +
                "\n交易金额(元):" + amount + "\n" + "=============================";
        return content1 + content2;
    }

    private String getPrintCotentleft() {
        return "=============================\n" +
                "收银员:" + CacheInstance.getInstance().getCashier_num() + "\n" +
                "门店编号:" + CacheInstance.getInstance().getMerchant_num() + "\n" +
                "打印时间:" + DateFormat.getFakeStringDate() + "\n\n";
    }

    private void goToPrintN900Data(String print_content, String orderNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    showMessage("打印失败！打印机状态不正常", 1);
                } else {
                    try {
                        showMessage("打印中......", 0);
                        printer.init();
                        printer.printByScript(PrintContext.defaultContext(),
                                "!hz l\n !asc l\n!yspace 10\n*text l       预授权签购单\n".getBytes("GBK"),
                                60L, TimeUnit.SECONDS);
                        printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_card), 60L, TimeUnit.SECONDS);
                        printer.setWordStock(WordStockType.PIX_24);
                        PrinterResult printResult = printer.print(print_content, 60L, TimeUnit.SECONDS);

                        printer.print(60, BarCodeGenerateUtils.generateQRCode(orderNum), 60L, TimeUnit.SECONDS);
                        printer.print(print_contents_left, 60L, TimeUnit.SECONDS);
                        showMessage("打印结果：" + printResult.toString(), 3);
                        printer.paperThrow(ThrowType.BY_LINE, 1);//按行走纸
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("打印字符串异常：" + e, 1);
                    }
                }
            }
        }).start();
    }

    /**
     * Reports a completed card pre-authorization to synchronorder2. It sends the terminal's
     * amount, auth code, terminal id and card number together with the order number and the raw
     * reply. The activity finishes on every outcome.
     */
    private void getPreLicensingData(String time_stamp) {
        //定义时间格式
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date;
        SimpleDateFormat format;
        // Turns the terminal's compact yyyyMMddHHmmss stamp into yyyy-MM-dd HH:mm:ss. If parsing
        // fails, time keeps its earlier value, which starts as an empty string.
        try {
            //需要转换的字符串类型的时间
            date = formatter1.parse(time_stamp);
            //需要转换的时间格式
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String url = HttpPath.httpPath3() + "unipay/synchronorder2?";
        Map<String, String> map = new HashMap<>();
        map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        map.put("consume_fee", amount);
        // out_transaction_id carries the terminal's auth code, while out_trade_no carries the
        // server order number from getoutOrderNo.
        map.put("out_transaction_id", traceNo);
        map.put("out_trade_no", outOrderNo);
        map.put("termid", termid);
        // The order number is cleared right after it is put in the map. The request still sends
        // the old value, but a repeat call would send an empty out_trade_no.
        outOrderNo = "";
        map.put("trans_card_num", cardNo);
        map.put("trans_time", time);
        map.put("client_type", client_type);
        map.put("refund_id", "");
        map.put("mch_type", card_passageway);
        // The raw reply is encoded with the platform's default charset. Base64.DEFAULT splits the
        // output with line breaks.
        map.put("message", Base64.encodeToString(detail.getBytes(), Base64.DEFAULT));
        map.put("freezeVersion", "2");
        if (HttpPath.isDebug) {
            System.out.println("===" + url + map);
        }
        if (HttpPath.isDebug) {
            Log.d("预授权接口信息：", url + map);
        }
        mHttpHelper.post(url, map, new FBSimpleCallBack<Result>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, Result result) {
                // On success the toast text follows client_type, which the shown flows always set
                // to "1" (pre-authorization success). On failure result_msg is shown.
                if (result.isSuccess()) {
                    switch (client_type) {
                        case "1":
                            BToast.show("预授权成功");
                            break;
                        case "2":
                            BToast.show("预授权完成请求成功");
                            break;
                        case "3":
                            BToast.show("预授权撤销成功");
                            break;
                        case "4":
                            BToast.show("预授权完成撤销成功");
                            break;
                    }
                } else {
                    BToast.show(result.getResult_msg());
                }
                // The activity finishes after success, error and network failure alike, so each
                // card pre-authorization gets one sync attempt.
                finishcalled = true;
                finish();
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show(msg);
                finishcalled = true;
                finish();
            }

            @Override
            public void onFail(Request request, IOException e) {
                finishcalled = true;
                finish();
            }
        });
    }
}
