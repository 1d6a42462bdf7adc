/*
 * Collects a refund amount and password for one order passed in by Intent, checks them, and sends
 * the refund along one of four paths: a plain server refund, a server pre-authorization refund,
 * or, for card orders, a server-created order that is then handed to Syt or to an external
 * activity. Server refunds that answer PAYING are polled once a second for up to 60 seconds. On
 * success a server-formatted receipt is fetched and printed through the routine that matches the
 * device model, while result dialogs and a hint dialog report progress. The card flags and
 * partRefund are settled in onCreate before initView reads them. Printer handles are bound in
 * onCreate or onResume, depending on the model.
 */
package com.yl.shuazhanggui.activity.bills.functionalSupport.refund;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umpay.payplugin.UMPay;
import com.umpay.payplugin.bean.PrintInfo;
import com.umpay.payplugin.callback.BasePrintCallback;
import com.umpay.payplugin.handle.PrintUtils;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.json.AlipayPreAuthorizationRefundResult;
import com.yl.shuazhanggui.json.PayByCardGetOrderNumResult;
import com.yl.shuazhanggui.json.PayResult;
import com.yl.shuazhanggui.json.PrintPictureResult;
import com.yl.shuazhanggui.json.RefundResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.DateFormat;
import com.yl.shuazhanggui.mytools.DateUtils;
import com.yl.shuazhanggui.mytools.SysUtils;
import com.yl.shuazhanggui.n900.N900Printer;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.ResultReceiver;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one order: Intent extras are copied into fields once in onCreate and then
 * read by every later request, dialog and print routine.
 */
public class ConfirmRefundActivity extends BaseActivity implements View.OnClickListener {

    private Button button_back;
    private Button confirm;
    private TextView consumption_amount,can_refund_amount;
    private EditText password,refund_amount;
    /**
     * Order data copied from the Intent extras. refundable_amount is shown to the user and also
     * serves as both the upper bound and the full-refund value, while client_type selects the
     * pre-authorization branch in onClick.
     */
    private String trace_num,total_fee,refundable_amount,client_type,merchant_num,token;
    private OkHttpHelper mHttpHelper;
    /**
     * Payment channel code from the extra, default 0. It is forced to 7 when the order title marks
     * a card order, and the refund paths test it together with iscard.
     */
    private int payClient;
    /**
     * Status poll timer; it is non-null exactly while a poll runs, which lets startPoll avoid
     * starting a second one.
     */
    Timer poll;
    private String orderType="";
    /**
     * Set by getPrintCotentPaymentFront from dynamic_type and read later by
     * goToPrintN900Data(String) to pick the logo bitmap, so the most recently built receipt
     * decides the logo.
     */
    private boolean isWX;
    private N900Device n900Device;
    private Printer printer;
    /**
     * Receipt sections used by goToPrintData: the body text, the QR payload and the footer. They
     * stay empty until the pre-authorization success branch fills them.
     */
    private String print_contents2="";
    private String print_contents2_left="";
    private String order_num_print="";
    private PrinterImpl printer2;
    /**
     * True only when the order title carries the card marker; together with payClient 7 it selects
     * the card refund and revoke paths.
     */
    private boolean iscard=false;
    /**
     * For card orders, true allows a typed partial amount and false forces a full revoke of
     * refundable_amount.
     */
    private boolean partRefund=false;
    /**
     * Voucher and authorization values from the extras, passed unchanged to Syt.preAuthDoneCancel
     * for card pre-authorizations.
     */
    private String pingzheng = "";
    private String auth_code = "";
    private String start_trading_time;
    private String orderNumChannel = "";
    private String pos_reference_number = "";
    private String transBuyerId = "";
    private String transTime = "";
    /**
     * Single-use picture for the no-argument N900 print, which recycles it and clears this field
     * after printing.
     */
    private Bitmap printPicture;
    Handler handler = new Handler();
    /**
     * Created lazily by getHintDialog and reused for every show and dismiss.
     */
    HintDialog hintDialog = null;
    /**
     * When this is non-zero, StartHintDialog skips showing the dialog and ShutHintDialog turns the
     * elapsed span into delayedTimes.
     */
    private long sendDelayedBegin = 0;//开始延时
    private long sendDelayedEnd = 0;
    private long delayedTimes = 0;
    /**
     * Poll start time in milliseconds; the timer task compares the current time against it to
     * enforce the 60 second limit.
     */
    long startTime;
    /**
     * Reads every extra before initView, because initView and onClick depend on payClient, iscard
     * and partRefund already being settled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_refund);
        mHttpHelper = OkHttpHelper.getInstance();
        trace_num =getIntent().getStringExtra("trace_num");
        total_fee =getIntent().getStringExtra("total_fee");
        refundable_amount =getIntent().getStringExtra("refundable_amount");
        client_type =getIntent().getStringExtra("client_type");
        orderType = getIntent().getStringExtra("orderType");
        orderNumChannel = getIntent().getStringExtra("orderNumChannel");
        pos_reference_number = getIntent().getStringExtra("pos_reference_number");
        transBuyerId = getIntent().getStringExtra("transBuyerId");
        transTime = getIntent().getStringExtra("transTime");
        pingzheng = getIntent().getStringExtra("pos_flow_id");
        auth_code = getIntent().getStringExtra("pos_authorize_code");
        try {
            // A title containing the card marker overrides the passed payClient and orderType with
            // 7, so every later check takes the card paths. If an exception is thrown here, the
            // values already read from the extras are kept.
            payClient=getIntent().getIntExtra("payClient",0);
            String orderTitle =getIntent().getStringExtra("orderTitle");
            if(orderTitle!=null&&orderTitle.indexOf("刷卡")>=0) {
                iscard = true;
                payClient = 7;
                orderType = "7";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Same-day rule for card orders. No start time gives partRefund true, equal getDateToTime
        // values for the start time and now give false, and any other date gives true. If parsing
        // throws, partRefund keeps its default false and the screen falls back to a full revoke.
        if(payClient == 7 && iscard){
            try {
                start_trading_time = getIntent().getStringExtra("start_trading_time");
                if(start_trading_time==null) {
                    partRefund=true;
                }else {
                    //当天刷卡订单只能全额撤销，非当天可指定金额退款
                    if(DateUtils.getDateToTime(DateUtils.strToDateLong(start_trading_time))==DateUtils.getDateToTime(new Date())){
                        partRefund=false;
                    }else {
                        partRefund=true;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        merchant_num=getIntent().getStringExtra("merchant_num");
        token=getIntent().getStringExtra("token");
        // initView needs the flags above to decide whether the amount row is shown.
        initView();
        // Terminals reporting the two listed model names get their printer from the N900Device
        // singleton now. The listed brand models without Syt start and bind the printer service
        // instead, and connService receives the connection.
        if(CacheInstance.getmodel().equals("N910")||CacheInstance.getmodel().equals("N900")) {
            n900Device =N900Device.getInstance(this);
            printer = n900Device.getPrinter();
        }else if((CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N"))&&!Syt.hasSYT){
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            startService(intent);
            bindService(intent, connService, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * Fills the amount labels and chooses which input gets focus. password and confirm are looked
     * up after the delayed runnable is posted; this works because the runnable only fires 600 ms
     * later.
     */
    private void initView(){
        button_back=(Button)findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        consumption_amount=(TextView)findViewById(R.id.consumption_amount);
        consumption_amount.setText("￥"+ total_fee);
        can_refund_amount=(TextView)findViewById(R.id.can_refund_amount);
        can_refund_amount.setText(refundable_amount);
        refund_amount=(EditText)findViewById(R.id.refund_amount);
        // Numeric keyboard that also allows a decimal point, so amounts such as 12.50 can be
        // typed.
        refund_amount.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        View ll_refund_amount=findViewById(R.id.ll_refund_amount);
        // For same-day card orders the amount row and its divider are hidden, so the refund always
        // equals refundable_amount. Other orders keep the layout's default visibility.
        if(payClient == 7 && iscard){
            //当天刷卡订单，输入按钮需要隐藏
            if(!partRefund){
                ll_refund_amount.setVisibility(View.GONE);
                findViewById(R.id.line).setVisibility(View.GONE);
            }else {
                ll_refund_amount.setVisibility(View.VISIBLE);
                findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
        }
        // After 600 ms, focus and force the soft keyboard onto the amount field when its row is
        // visible, otherwise onto the password field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View ll_refund_amount=findViewById(R.id.ll_refund_amount);
                InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(ll_refund_amount.getVisibility() == View.VISIBLE) {
                    refund_amount.requestFocus();
                    inputMethodManager.showSoftInput(refund_amount, InputMethodManager.SHOW_FORCED);
                }else {
                    password.requestFocus();
                    inputMethodManager.showSoftInput(password, InputMethodManager.SHOW_FORCED);
                }
            }
        },600);
        password=(EditText)findViewById(R.id.password);
        confirm=(Button)findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
    }

    /**
     * Back leaves the screen. Confirm checks, in order, the user role, that an amount is present,
     * that it is non-zero, that it is within the refundable amount and that a password was given,
     * then dispatches to one of four refund routines.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.confirm:
                // Taps that ClickIntervalUtils.isFastClick rejects are ignored entirely, which
                // filters out rapid repeated submits.
                if (ClickIntervalUtils.isFastClick()){
                // User level 0 is refused before any input is read.
                if(CacheInstance.getInstance().getUserLevel()==0){
                    PromptDialog("管理员不能退款");
                    return;
                }
                String refundamount=refund_amount.getText().toString().trim();
                    // For card orders a full revoke replaces the typed value with
                    // refundable_amount, and an empty field also falls back to it; for example,
                    // refundable 50.00 with a blank field gives 50.00. The amount is written back
                    // to the field, which the card routines read.
                    if(payClient == 7 && iscard) {
                        //当天刷卡订单，输入按钮需要隐藏
                        if(!partRefund){
                            //全额退款则输入框也是全额
                            refundamount=String.valueOf(refundable_amount);
                        }
                        if(refundamount.isEmpty()){
                            refundamount=String.valueOf(refundable_amount);
                        }
                        refund_amount.setText(refundamount);
                    }
                // A lone decimal point counts as no amount.
                if(refundamount.isEmpty()||refundamount.equals(".")){
                    PromptDialog("退款金额不能为空");
                    return;
                }
                // Amounts are compared as doubles. With refundable_amount 50.00, an input of 0 or
                // 0.00 is rejected here, 60 is rejected by the next check, and 50 passes.
                if(Double.valueOf(refundamount)==0){
                    PromptDialog("退款金额不能为0");
                    return;
                }
                if(Double.valueOf(refundamount)>Double.valueOf(refundable_amount)){
                    PromptDialog("退款金额错误，无法退款");
                    return;
                }
                // Level 0 has already returned above, so this check only requires a non-empty
                // password.
                if(CacheInstance.getInstance().getUserLevel()!=0&&password.getText().toString().trim().isEmpty()){
                    PromptDialog("退款密码不正确");
                    return;
                }
                    // client_type freezepay_1 or freezerefund_1 marks a pre-authorization: card
                    // orders go to refundPreAuth and all others to the server pre-authorization
                    // refund. Every other client_type becomes either a card refund or a plain
                    // server refund.
                    if(client_type.equals("freezepay_1")||client_type.equals("freezerefund_1")) {
                        if(Double.valueOf(refundamount)>Double.valueOf(refundable_amount)){
                            PromptDialog("退款金额错误，无法退款");
                            return;
                        }
                        if(("7".equals(orderType)&& iscard)) {
                            refundPreAuth();
                        }else {
                            getAlipayPreAuthorizationRefundData();
                        }
                    }else {
                        if(payClient == 7 && iscard) {
                            refundCard();
                        }else {
                            getRefundData();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Card refund in two steps. The server first pre-creates a refund order for trace_num, and the
     * order number it returns is then handed to Syt when Syt.hasSYT is true, or to an external
     * activity otherwise.
     */
    private void refundCard() {
        String tradingNumUrl = HttpPath.httpPath3() + "unipay/preCreateOrder?";
        Map<String, String> tradingMap = new HashMap<>();
        tradingMap.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        // A partial refund sends the typed amount as both total_fee and refund_fee; a full revoke
        // sends refundable_amount in both.
        if(partRefund||!iscard) {
            tradingMap.put("total_fee", this.refund_amount.getText().toString().trim());
            tradingMap.put("refund_fee", this.refund_amount.getText().toString().trim());
        }else {
            tradingMap.put("total_fee", refundable_amount);
            tradingMap.put("refund_fee", refundable_amount);
        }
        tradingMap.put("create_status", "000");
        tradingMap.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        tradingMap.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        tradingMap.put("trans_status", "3");
        tradingMap.put("payType", "");
        tradingMap.put("out_transaction_id", trace_num);
        tradingMap.put("refund_pwd", this.password.getText().toString().trim());
        // The debug log prints a copy of the parameters with refund_pwd removed, so the password
        // is left out of the console output.
        if (HttpPath.isDebug) {
            Map<String, String> logMap = new HashMap<>(tradingMap);
            logMap.remove("refund_pwd");
            System.out.println("Bundle===" + tradingNumUrl + logMap);
        }
        mHttpHelper.post(tradingNumUrl, tradingMap, new FBSimpleCallBack<PayByCardGetOrderNumResult>(this) {
            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onSuccess(Response response, PayByCardGetOrderNumResult result) {
                // Processing continues only for a SUCCESS result with a non-blank
                // out_transaction_id. Otherwise the server message or a generic failure toast is
                // shown, and transport errors are ignored.
                if (result != null && "SUCCESS".equals(result.getResult_code())) {
                    String orderNum = result.getOut_transaction_id();
                    if (!orderNum.trim().isEmpty()) {
                        try {
                            if (Syt.hasSYT) {
                                // A static reference to this activity is stored before Syt is
                                // called.
                                ResultReceiver.act = ConfirmRefundActivity.this;
                                // Amounts given to Syt are converted with SysUtils.toFen and
                                // parsed as int. Partial refunds use swipeCardRefund and full
                                // revokes use swipeCardRevoke, both with the original channel,
                                // reference, buyer and time values.
                                if(partRefund||!iscard) {
                                    int refundAmt = Integer.parseInt(SysUtils.toFen(refund_amount.getText().toString().trim()));//退款金额
                                    Syt.swipeCardRefund(ConfirmRefundActivity.this, refundAmt, orderNumChannel, orderNum, pos_reference_number, transBuyerId, transTime);
                                }else {
                                    int revokeAmt = Integer.parseInt(SysUtils.toFen(refundable_amount));//退款金额
                                    Syt.swipeCardRevoke(ConfirmRefundActivity.this, revokeAmt, orderNumChannel, orderNum, pos_reference_number, transBuyerId, transTime);
                                }
                            } else {
                                // Without Syt, an explicit component is launched with the
                                // transaction fields as string extras. proc_cd and amt differ
                                // between the refund branch and the void branch, and the answer
                                // comes back in onActivityResult under request code 930.
                                Intent intent = new Intent();
                                ComponentName cn = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                                intent.setComponent(cn);
                                Bundle data = new Bundle();
                                data.putString("msg_tp", "0200");
                                data.putString("pay_tp", "0");
                                data.putString("proc_tp", "00");
                                if(partRefund||!iscard){
                                    data.putString("proc_cd", "500000");
                                    data.putString("amt", refund_amount.getText().toString().trim());
                                }else {//作废支付订单
                                    data.putString("proc_cd", "200000");
                                    data.putString("amt", refundable_amount);
                                }
                                data.putString("order_no", orderNum);
                                data.putString("appid", getPackageName());
                                // substring(15) needs an order number of at least 15 characters; a
                                // shorter one throws into the catch below, and nothing is
                                // launched.
                                data.putString("print_info", "订单号：" + orderNum.substring(15));
                                data.putString("discount_infos", "订单号：" + orderNum.substring(15));
                                intent.putExtras(data);
                                startActivityForResult(intent, 930);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        BToast.show("生成订单号失败！");
                    }
                } else {
                    if (result != null) {
                        BToast.show(result.getResult_msg());
                    }
                }
            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onError(Response response, int code, String msg, Exception e) {

            }
        });

    }
    /**
     * Card pre-authorization cancel. With Syt, a refund order is pre-created as in refundCard,
     * then Syt.preAuthDoneCancel receives the voucher, the authorization code and the new order
     * number. Without Syt, an external activity is started directly with trace_num as the order
     * number and request code 940.
     */
    private void refundPreAuth() {

        if(Syt.hasSYT){
            String tradingNumUrl = HttpPath.httpPath3() + "unipay/preCreateOrder?";
            Map<String, String> tradingMap = new HashMap<>();
            tradingMap.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
            // Unlike refundCard, both fees here always come from the amount field.
            tradingMap.put("total_fee", this.refund_amount.getText().toString().trim());
            tradingMap.put("refund_fee", this.refund_amount.getText().toString().trim());
            tradingMap.put("create_status", "000");
            tradingMap.put("cashier_num", CacheInstance.getInstance().getCashier_num());
            tradingMap.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
            tradingMap.put("trans_status", "3");
            tradingMap.put("payType", "");
            tradingMap.put("out_transaction_id", trace_num);
            tradingMap.put("refund_pwd", this.password.getText().toString().trim());
            if (HttpPath.isDebug) {
                Map<String, String> logMap = new HashMap<>(tradingMap);
                logMap.remove("refund_pwd");
                System.out.println("Bundle===" + tradingNumUrl + logMap);
            }
            mHttpHelper.post(tradingNumUrl, tradingMap, new FBSimpleCallBack<PayByCardGetOrderNumResult>(this) {
                @Override
                public void onRequestBefore(Request request) {
                }

                @Override
                public void onSuccess(Response response, PayByCardGetOrderNumResult result) {
                    if (result != null && "SUCCESS".equals(result.getResult_code())) {
                        String orderNum = result.getOut_transaction_id();
                        if (!orderNum.trim().isEmpty()) {
                            try {
                                ResultReceiver.act = ConfirmRefundActivity.this;
                                Syt.preAuthDoneCancel(ConfirmRefundActivity.this, pingzheng, auth_code, orderNum);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            BToast.show("生成订单号失败！");
                        }
                    } else {
                        if (result != null) {
                            BToast.show(result.getResult_msg());
                        }
                    }
                }

                @Override
                public void onError(Response response, int errorCode, String msg, Exception e) {

                }

                @Override
                public void onFail(Request request, IOException e) {

                }
            });

        }else {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
            intent.setComponent(cn);
            Bundle data = new Bundle();
            data.putString("msg_tp", "0200");
            data.putString("pay_tp", "0");
            data.putString("proc_tp", "00");
            data.putString("proc_cd", "440000");
            data.putString("amt", this.refund_amount.getText().toString().trim());
            data.putString("order_no", this.trace_num);
            data.putString("appid", getPackageName());
            data.putString("customize_pre_auth_qr", this.trace_num);
            data.putString("print_info", this.trace_num);
            intent.putExtras(data);
            startActivityForResult(intent, 940);
        }
    }
    /**
     * Both external-activity request codes share one handler. On RESULT_OK the txndetail extra is
     * parsed as JSON, a parse failure is only logged, and the success dialog is shown; other
     * result codes show nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 930|| requestCode ==940) && resultCode == RESULT_OK) {
            String returnData = data.getStringExtra("txndetail");
            JSONObject txnJsonObject = null;
            try {
                txnJsonObject = new JSONObject(returnData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RefundResultDialog(1);
        }
    }
    /**
     * Plain server refund through unipay.acquire.refund, with the hint dialog shown until a final
     * answer arrives. PAYING starts status polling, success prints receipt type 5, and anything
     * else shows the failure dialog plus the server message.
     */
    private void getRefundData() {
        StartHintDialog();
        String url = HttpPath.httpPath()+"?";
        Map<String, String> map = new HashMap<String, String>();
        map.put("service","unipay.acquire.refund");
        map.put("merchant_num", merchant_num);
        map.put("trace_num", trace_num);
        // A same-day card revoke sends refundable_amount; every other order sends the typed
        // amount.
        if(payClient == 7 && !partRefund && iscard){//当天刷卡订单全额退款
            map.put("refund_amount", refundable_amount);
        }else {
            map.put("refund_amount", refund_amount.getText().toString().trim());
        }
        map.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        map.put("token",token);
        // refund_pwd is only added for users whose level is not 0.
        if(CacheInstance.getInstance().getUserLevel()!=0)
            map.put("refund_pwd",password.getText().toString().trim());
        if(HttpPath.isDebug) {
            Map<String, String> logMap = new HashMap<>(map);
            logMap.remove("refund_pwd");
            System.out.println("==="+url+ logMap);
        }
        mHttpHelper.post(url, map, new FBSimpleCallBack<RefundResult>(ConfirmRefundActivity.this) {
            @Override
            public void onSuccess(Response response, RefundResult refundResult) {
                // The screen was left before the answer came: nothing is shown or printed.
                if(isDestroyed())
                    return;
                // PAYING leaves the hint dialog open and hands refund_id and the sub-order number
                // to startPoll; the final result then comes from getQueryStatusData.
                if(("PAYING").equals(refundResult.getResult_code())) {
                    startPoll(refundResult.getRefund_id(),refundResult.getSubOrderNum());
                }
                else if(refundResult!=null&&refundResult.isSuccess()) {
                    ShutHintDialog();
                    RefundResultDialog(1);
                    // Receipt type 5 is fetched for the sub-order number and printed by
                    // goToGetPic.
                    goToGetPic(refundResult.getSubOrderNum(),5);
                } else {
                    ShutHintDialog();
                    RefundResultDialog(2);
                    BToast.show(refundResult.getResult_msg());
                }
            }

            @Override
            public void onError(Response response, int i, String msg, Exception e) {
                // Transport errors only close the hint dialog; no result dialog is shown.
                ShutHintDialog();
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }
            @Override
            public void onRequestBefore(Request request) {
            }
        });
    }

    /**
     * 预授权扫码撤销退货
     */
    private void getAlipayPreAuthorizationRefundData() {
        // Posts Alipay.Fund.Auth.AuthOrderRefund to the unipay endpoint with the typed amount.
        // Responses are handled as in getRefundData, except that success also builds the local
        // receipt sections and requests receipt type 4.
        StartHintDialog();
        String url = HttpPath.httpPath3() +"unipay/?";
        Map<String, String> map = new HashMap<>();
        map.put("service","Alipay.Fund.Auth.AuthOrderRefund");
        map.put("merchant_num", merchant_num);
        map.put("trace_num", trace_num);

        map.put("refund_amount", refund_amount.getText().toString().trim());
        map.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        if(CacheInstance.getInstance().getUserLevel()!=0)
            map.put("refund_pwd",password.getText().toString().trim());


        mHttpHelper.post(url, map, new FBSimpleCallBack<AlipayPreAuthorizationRefundResult>(ConfirmRefundActivity.this) {
            @Override
            public void onSuccess(Response response, AlipayPreAuthorizationRefundResult refundResult) {
                // The screen was left before the answer came: nothing is shown or printed.
                if(isDestroyed())
                    return;
                if(("PAYING").equals(refundResult.getResult_code())) {
                    startPoll(refundResult.getRefund_id(), refundResult.getSubOrderNum());
                } else if(refundResult!=null&&refundResult.isSuccess()) {
                    ShutHintDialog();
                    RefundResultDialog(1);
                    print_contents2 = "订单(商户存根)请妥善保管\n" +
                            "商户名称:"+CacheInstance.getInstance().getMerchant_name()+
                            "\n商户编号:"+CacheInstance.getInstance().getMerchant_num()+
                            "\n订单号:" + refundResult.getTrace_num() +
                            "\n操作员:"+CacheInstance.getInstance().getCashier_num()+
                            "\n交易类型:预授权退款"+
                            "\n日期时间:"+DateUtils.getCurrentTime()+
                            "\n消费金额(元):"+total_fee+
                            "\n退款金额(元):"+refundResult.getRefund_fee()+
                            "\n\n-------------------------\n\n\n\n\n";
                    // order_num_print becomes the QR payload, and the front and left sections
                    // become the body and footer that goToPrintData prints.
                    order_num_print = refundResult.getTrace_num();
                    print_contents2=getPrintCotentPaymentFront(refundResult);
                    print_contents2_left=getPrintCotentPaymentleft(refundResult);
                    goToGetPic(refundResult.getSubOrderNum(),4);
                } else {
                    ShutHintDialog();
                    RefundResultDialog(2);
                    BToast.show(refundResult.getResult_msg());
                }
            }

            @Override
            public void onError(Response response, int i, String msg, Exception e) {
                ShutHintDialog();
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }

            @Override
            public void onRequestBefore(Request request) {

            }
        });
    }
    /**
     * Starts a timer that queries the refund status immediately and then every 1000 ms. Calls made
     * while a timer already exists are ignored, so each refund has only one poll.
     */
    private void startPoll(String refund_id,String subOrderNum) {
        if(poll==null){
            startTime = System.currentTimeMillis();
            poll = new Timer();
            poll.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Within 60000 ms of startTime, each tick sends a query, about 60 in all; the
                    // first tick past the limit shows a timeout toast, stops the timer and closes
                    // the hint dialog on the main thread. Ticks do not wait for the previous
                    // response, so queries can overlap when a response takes longer than a second.
                    if(System.currentTimeMillis()-startTime<60000)
                        getQueryStatusData(refund_id,subOrderNum);
                    else {
                        BToast.show("退款超时");
                        stopPoll();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ShutHintDialog();
                            }
                        });
                    }

                }
            }, 0,1000);
        }
    }
    /**
     * Cancels and clears the timer so that startPoll can run again; does nothing when no timer
     * exists.
     */
    private void stopPoll(){
        if(poll!=null){
            poll.cancel();
            poll=null;
        }
    }

    /**
     * Posts unipay.acquire.queryrefund for refund_id. Only a SUCCESS code or an explicit FAIL ends
     * the poll, and a transport error also stops it.
     */
    private void getQueryStatusData(String refund_id, final String subOrderNum) {
        String url=HttpPath.httpPath()+"?";
        Map<String,String> map=new HashMap<>();
        map.put("service", "unipay.acquire.queryrefund");
        map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        map.put("refund_id",refund_id);
        if(HttpPath.isDebug)
            System.out.println("==="+url+ map);
        mHttpHelper.post(url, map, new FBSimpleCallBack<PayResult>(ConfirmRefundActivity.this) {
            @Override
            public void onSuccess(Response response, PayResult payResult) {
                // The screen was left before the answer came: nothing is shown or printed.
                if(isDestroyed())
                    return;
                // A successful call closes the hint dialog and toasts the current code on every
                // tick; polling continues unless that code is SUCCESS.
                if(payResult!=null&&payResult.isSuccess()) {
                    ShutHintDialog();
                    BToast.show(payResult.getResult_code());
                    // Final success: show the success dialog, stop the timer and fetch receipt
                    // type 5 for the sub-order. Only the first final answer acts: once the timer
                    // is stopped, answers to queries still in flight are ignored.
                    if(payResult.getResult_code().equals("SUCCESS")&&poll!=null){
                        ShutHintDialog();
                        RefundResultDialog(1);
                        stopPoll();
                        goToGetPic(subOrderNum,5);
                    }
                } else {
                    // An unsuccessful response ends the poll only when its code is FAIL; any other
                    // code leaves the timer running until the 60 second limit.
                    if(payResult!=null&&payResult.getResult_code().equals("FAIL")&&poll!=null){
                        ShutHintDialog();
                        RefundResultDialog(2);
                        stopPoll();
                    }

                }
            }

            // Transport errors stop polling, close the hint dialog and show the error.
            @Override
            public void onError(Response response, int i, String msg, Exception e) {
                stopPoll();
                ShutHintDialog();
                BToast.show(msg);
            }

            @Override
            public void onFail(Request request, IOException e) {
                stopPoll();
                ShutHintDialog();
                BToast.show("服务端连接异常！");
            }
            @Override
            public void onRequestBefore(Request request) {
            }
        });
    }
    /**
     * Shorthand for the result dialog without custom text.
     */
    private void RefundResultDialog(final int num){
        RefundResultDialog(num, null);
    }

    /**
     * Shows a result dialog: 1 gives the success icon and text, 2 the failure icon and text, and 3
     * no icon with str as the text; any other value shows the layout unchanged. Cancelling the
     * dialog closes the screen through onBackPressed, except after a failure, when the screen
     * stays open.
     */
    private void RefundResultDialog(final int num, String str) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop_refund_success_fail, null);
        ImageView success_fail=(ImageView)view.findViewById(R.id.success_fail);
        TextView success_or_fail=(TextView)view.findViewById(R.id.success_or_fail);
        if(num == 1){
            success_fail.setImageResource(R.drawable.success_green);
            success_or_fail.setText("退款成功");
        }else if (num == 2){
            success_fail.setImageResource(R.drawable.fail_red_x);
            success_or_fail.setText("退款失败");
        }else if (num == 3) {
            success_fail.setVisibility(View.GONE);
            success_or_fail.setText(str);
        }
        final Dialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // The content view is set after show() so that the custom layout replaces the dialog's own
        // content.
        alertDialog.getWindow().setContentView(view);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog.dismiss();
                if(num!=2)
                    onBackPressed();
            }
        });
    }
    /**
     * Shows a title-less prompt with a transparent background at 80 percent of the display width,
     * and a background thread closes it about one second later. For example, a 720 px wide display
     * gives a 576 px minimum width.
     */
    private void PromptDialog(String text){
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_prompt, null);
        TextView textView=(TextView) view.findViewById(R.id.text);
        textView.setText(text);
        view.setMinimumWidth((int) (getWindowManager().getDefaultDisplay().getWidth()*0.8));
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.getWindow().setContentView(view);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime=System.currentTimeMillis();
                // Sleeps in 100 ms steps until 1000 ms have passed. An interrupt dismisses the
                // prompt early but the loop keeps waiting, and dismiss is called again at the end.
                while(System.currentTimeMillis()-startTime<1000){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        dialog.dismiss();
                    }
                }
                dialog.dismiss();
            }
        }).start();
    }
    /**
     * 打印完整版小票
     */
    private void goToPrintData(String text){
        // Prints the locally built receipt on the printer chosen by model name: printer2, the
        // bound printer service, the N900 printer or UMPay. Any other model goes through
        // FormatTextActivity, which prints the body, an optional QR code and the footer.
        if(CacheInstance.getmodel().equals("APOS A7")||CacheInstance.getmodel().equals("APOS A8")||CacheInstance.getBrandModel().equals("SUNMI-NO")||CacheInstance.getBrandModel().indexOf("APOS")>=0){
            goToPrintA8Data(text);
        }else if(CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")){
            goToPrintV1Data(text);
        }else if(CacheInstance.getmodel().equals("N910")||CacheInstance.getmodel().equals("N900")) {
            goToPrintN900Data(text);
        }else if(CacheInstance.getmodel().equals("P2000L")) {
            goToPrintP2000LData(text);
        }
        else {
            FormatTextActivity.goToPrintDailyListingData(print_contents2);
            // The QR code of order_num_print is printed only while the stored print_qrcode_options
            // value is empty.
            if(CacheInstance.getInstance().getStoredData(this,"print_qrcode_options").isEmpty()){
                FormatTextActivity.goToPrintFixedReceivingQrCodeData(order_num_print);
            }
            FormatTextActivity.goToPrintDailyListingData(print_contents2_left);
        }
    }

    /**
     * Hands the text to printer2, which has to have been created in onResume.
     */
    private void goToPrintA8Data(String text){
        printer2.startPrint(text);
    }

    /**
     * Initialises the printer service and prints the text, one call each, both reporting to
     * mCallback; a RemoteException is only logged.
     */
    private void goToPrintV1Data(String text){
        try {
            woyouService.printerInit(mCallback);
            woyouService.printText(text,mCallback);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs on its own thread because each printer call blocks for up to 60 seconds. A printer
     * whose status is not NORMAL prints nothing.
     */
    private void goToPrintN900Data(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    showMessage("打印失败！打印机状态不正常", 1);
                } else {
                    try {
                        showMessage("打印中......",0);
                        printer.init();
                        String format="!hz l\n !asc l\n!yspace 10\n*text l        退款签购单\n";
                        printer.printByScript(PrintContext.defaultContext(), format.getBytes("GBK"), 60, TimeUnit.SECONDS);
                        Bitmap image = null;
                        // The logo depends on isWX, so getPrintCotentPaymentFront must already
                        // have run for the current receipt.
                        if (isWX) {
                            image = BitmapFactory.decodeResource(getResources(), R.drawable.print_wei);
                        } else {
                            image = BitmapFactory.decodeResource(getResources(), R.drawable.print_zhi);
                        }
                        // Print order: the title script as GBK bytes, the logo, the body text with
                        // the 24 pixel word stock, the optional QR code, the footer, and finally
                        // two lines of paper feed.
                        printer.print(160, image, 60, TimeUnit.SECONDS);
                        printer.setWordStock(WordStockType.PIX_24);
                        PrinterResult printerResult = printer.print(print_contents2, 60, TimeUnit.SECONDS);
                        if(CacheInstance.getInstance().getStoredData(ConfirmRefundActivity.this,"print_qrcode_options").isEmpty()){
                            Bitmap qrcode=BarCodeGenerateUtils.generateQRCode(order_num_print);
                            printer.print(60, qrcode, 60, TimeUnit.SECONDS);
                        }

                        printer.print(print_contents2_left, 60, TimeUnit.SECONDS);
                        // Only the body text result is reported.
                        showMessage("打印结果：" + printerResult.toString(), 3);
                        printer.paperThrow(ThrowType.BY_LINE, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("打印字符串异常：" + e, 1);
                    }

                }
            }
        }).start();

    }

    /**
     * Prints one text entry through UMPay. The text is placed in a JSON array under spos, with
     * font, line space and gray level set in PrintInfo, and the callbacks only log their stage.
     */
    private void goToPrintP2000LData(final String text){
        JSONObject data = new JSONObject();
        JSONArray layout = new JSONArray();
        try {
            // A JSONException is only logged, and printing still goes ahead with whatever JSON was
            // built.
            layout.put(PrintUtils.setStringContent(text, 1, 2));
            data.put("spos", layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrintInfo printInfo = new PrintInfo();
        printInfo.imagePath = null;
        printInfo.fontType = "simsun.ttc";
        printInfo.lineSpace = 4;
        printInfo.printGary = 0;
        UMPay.getInstance().print(data.toString(), printInfo, new BasePrintCallback() {
            @Override
            public void onReBind(int state, String msg) {
                System.out.println("onReBind");
            }

            @Override
            public void onStart() {
                System.out.println("onStart");
            }

            @Override
            public void onFinish() {
                System.out.println("onFinish");
            }

            @Override
            public void onError(int state, String msg) {
                System.out.println("onError");
            }
        });
    }
    /**
     * Creates the shared HintDialog lazily, so all show and dismiss calls act on one instance.
     */
    public HintDialog getHintDialog() {
        if(hintDialog==null){
            hintDialog=new HintDialog(this);
        }
        return hintDialog;
    }
    private void StartHintDialog() {
        if (sendDelayedBegin==0)
            getHintDialog().setTitle("正在退款...").show();
    }

    /**
     * Closes the hint dialog. If a begin time was recorded, the elapsed whole seconds go into
     * delayedTimes first (for example, 4500 ms gives 4), and both stamps are reset to 0.
     */
    private void ShutHintDialog() {
        if (sendDelayedBegin!=0){
            sendDelayedEnd = System.currentTimeMillis();
            delayedTimes = (sendDelayedEnd-sendDelayedBegin)/1000;
            sendDelayedEnd = 0;
            sendDelayedBegin = 0;
        }

        if (getHintDialog() != null) {
            getHintDialog().dismiss();
        }
    }
    /**
     * Stops the poll timer so that no status queries are scheduled after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        mHttpHelper = null;
        stopPoll();
        super.onDestroy();
    }

    /**
     * For the listed brand models without Syt, every resume binds the device service and creates a
     * new printer2 with empty display and crash callbacks, then initialises it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!Syt.hasSYT && (CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N"))){
            bindDeviceService();
            printer2 = new PrinterImpl(this){
                @Override
                protected void displayInfo(final String info) {
                }
                @Override
                protected void onDeviceServiceCrash() {
                }
            };
            printer2.init();
        }
    }
    /**
     * For those same models, the device service is unbound only when the stored
     * self_help_pay_voice value is empty. The soft keyboard is then hidden from whichever input
     * the screen is showing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(!Syt.hasSYT && (CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N"))){
            if (CacheInstance.getInstance().getStoredData(this,"self_help_pay_voice").isEmpty()){
                unbindDeviceService();
            }
        }
        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View ll_refund_amount=findViewById(R.id.ll_refund_amount);
        if(ll_refund_amount.getVisibility() == View.VISIBLE) {
            inputMethodManager.hideSoftInputFromWindow(refund_amount.getWindowToken(), 0);
        }else {
            inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
        }
    }
    /**
     * Builds the receipt body for a plain refund, with refund_fee formatted to two decimals (5
     * becomes 5.00, 3.456 becomes 3.46) and the payment label chosen by dynamic_type. A null or
     * non-numeric refund_fee makes Double.valueOf throw.
     */
    private String getPrintCotentPaymentFront(RefundResult data) {
        Double fee = Double.valueOf(data.getRefund_fee());
        String format = "0.00";
        DecimalFormat df = new DecimalFormat(format);
        String refund_fee = df.format(fee);
        String dynamic_type = "";
        // dynamic_type 1 selects the first label and sets isWX; any other value, null included,
        // selects the second label and clears isWX.
        if ("1".equals(data.getDynamic_type())) {
            dynamic_type = "微信";
            isWX = true;
        } else {
            dynamic_type = "支付宝";
            isWX = false;
        }
        return "门店名称:" + CacheInstance.getInstance().getMerchant_name() +"\n订单类型:退款"+
                "\n支付方式:"+dynamic_type+"\n交易时间:"+data.getTrans_time()+"\n" +
                "=============================\n订单号:" + data.getTrace_num()
                + "\n-----------------------------\n消费金额(元):"
                + this.total_fee + "\n退款金额(元):" + refund_fee + "\n" +
                "=============================";
    }
    /**
     * Footer with the cashier, the merchant number and the time returned by
     * DateFormat.getFakeStringDate.
     */
    private String getPrintCotentPaymentleft(RefundResult data) {
        return "=============================\n收银员:" + CacheInstance.getInstance().getCashier_num() +"\n门店编号:"+
                CacheInstance.getInstance().getMerchant_num() +"\n打印时间:"+ DateFormat.getFakeStringDate()+"\n";
    }
    /**
     * Same as the plain-refund body, but for pre-authorization results: the order type line
     * differs, and the trade time is the current time from DateUtils rather than a field of the
     * result.
     */
    private String getPrintCotentPaymentFront(AlipayPreAuthorizationRefundResult data) {
        Double fee = Double.valueOf(data.getRefund_fee());
        String format = "0.00";
        DecimalFormat df = new DecimalFormat(format);
        String refund_fee = df.format(fee);
        String dynamic_type = "";
        if ("1".equals(data.getDynamic_type())) {
            dynamic_type = "微信";
            isWX = true;
        } else {
            dynamic_type = "支付宝";
            isWX = false;
        }
        return "门店名称:" + CacheInstance.getInstance().getMerchant_name() +"\n订单类型:预授权退款"+
                "\n支付方式:"+dynamic_type+"\n交易时间:"+ DateUtils.getCurrentTime()+"\n" +
                "=============================\n订单号:" + data.getTrace_num()
                + "\n-----------------------------\n消费金额(元):"
                + this.total_fee + "\n退款金额(元):" + refund_fee + "\n" +
                "=============================";
    }
    private String getPrintCotentPaymentleft(AlipayPreAuthorizationRefundResult data) {
        return "=============================\n收银员:" + CacheInstance.getInstance().getCashier_num() +"\n门店编号:"+
                CacheInstance.getInstance().getMerchant_num() +"\n打印时间:"+ DateFormat.getFakeStringDate()+"\n";
    }
    /**
     * Asks the checkstand print endpoint for the server-formatted receipt of orderNum. The type
     * selects the receipt kind: 5 from the refund and poll paths, 4 from the pre-authorization
     * path. Transport failures and non-SUCCESS results print nothing.
     */
    private void goToGetPic(String orderNum,int type) {
        String url= HttpPath.httpPath5()+"checkstand/v3/print";
        Map<String,String> map=new HashMap<>();
        map.put("merchantNum",CacheInstance.getInstance().getMerchant_num());
        map.put("orderNum",orderNum);
        map.put("type",type+"");
        map.put("quickMark","1");
        map.put("picturePrint","1");
        map.put("machineType","pos");

        if(HttpPath.isDebug)
            Log.d("print:",url+ map);
        mHttpHelper.post(url, map, new FBSimpleCallBack<PrintPictureResult>(this) {
            @Override
            public void onRequestBefore(Request request) {
            }
            @Override
            public void onSuccess(Response response, PrintPictureResult result) {
                if(result!=null&&result.getResultCode().equals("SUCCESS")){
                    if(result.getResultData()!=null){
                        String printData=result.getResultData().getPrintstr();
                        // {split} markers are dropped and the text is cut at CRLF, so
                        // A{split}\r\nB gives the lines A and B. Each line may begin with a
                        // {qrcode}, {barcode} or {enlarge} tag, which the device routines
                        // interpret.
                        printData=printData.replace("{split}","");
                        String[]datas=printData.split("\r\n");
                        // The device is chosen by model name in the same order as in
                        // goToPrintData, except that the first group prints through Syt, one extra
                        // model uses I9100Printer, and the UMPay model prints nothing.
                        if(CacheInstance.getmodel().equals("APOS A7")||CacheInstance.getmodel().equals("APOS A8")||CacheInstance.getBrandModel().equals("SUNMI-NO")||CacheInstance.getBrandModel().indexOf("APOS")>=0){
                            Syt.goToPrintSYTData(ConfirmRefundActivity.this,datas,null);
                        }else if(CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")){
                            goToPrintV1Data(datas);
                        }else if(CacheInstance.getmodel().equals("N910")||CacheInstance.getmodel().equals("N900")) {
                            N900Printer.print(ConfirmRefundActivity.this,datas,printer,null);
                        }else if(CacheInstance.getmodel().equals("i9100")) {
                            I9100Printer.goToPrintN900Data(datas,null);
                        }
                        else if(CacheInstance.getmodel().equals("P2000L")) {
                            // P2000L 不打印
                        }
                        else {
                            FormatTextActivity.goToPrintBlueData(datas, null);
                        }
                    }
                }
            }
            @Override
            public void onError(Response response, int code, String msg, Exception e) {
            }
            @Override
            public void onFail(Request request, IOException e) {
            }
        });
    }
    /**
     * Feeds tagged lines to printer2. A {qrcode} payload is printed as a QR code, a {barcode}
     * payload as a barcode with a blank line before and after, {enlarge} lines go through
     * addText2, and all other lines print as plain text. Tags count only at the start of a line,
     * and each payload is trimmed.
     */
    private void goToPrintA8Data(String[] printDatas){
        try {
            for(int i=0;i<printDatas.length;i++){
                if(printDatas[i].startsWith("{qrcode}")){
                    String qr_code_line=printDatas[i];
                    qr_code_line=qr_code_line.replace("{qrcode}","").trim();
                    printer2.addQR(qr_code_line);
                    printer2.addText("\n");
                }else if(printDatas[i].startsWith("{barcode}")){
                    String barcode_line=printDatas[i];
                    printer2.addText("\n");
                    barcode_line=barcode_line.replace("{barcode}","").trim();

                    printer2.addBR(barcode_line);
                    printer2.addText("\n");
                }else if(printDatas[i].startsWith("{enlarge}")){
                    String enlarge=printDatas[i].replace("{enlarge}","").trim();
                    printer2.addText2(enlarge+"\n");
                }else{
                    printer2.addText(printDatas[i]);
                    printer2.addText("\n");
                }
            }
            printer2.start();
            printer2.feedLine();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Prints tagged lines through the printer service in two passes: first each line becomes
     * bitmaps or strings, then consecutive plain strings are merged so that each service call
     * prints one block.
     */
    private void goToPrintV1Data(String[] printDatas){
        try {
            woyouService.printerInit(mCallback);
            ArrayList<Object> lists = new ArrayList<>();
            for(int i=0;i<printDatas.length;i++){
                if(printDatas[i].startsWith("{qrcode}")){
                    String qr_code_line=printDatas[i];
                    qr_code_line=qr_code_line.replace("{qrcode}","").trim();
                    // QR code and barcode payloads become bitmaps here, so the service only
                    // receives text and images.
                    Bitmap qrcode=BarCodeGenerateUtils.generateQRCode(qr_code_line);
                    lists.add(qrcode);

                    lists.add("\n");
                }else if(printDatas[i].startsWith("{barcode}")){
                    String barcode_line=printDatas[i];
                    lists.add("\n");
                    barcode_line=barcode_line.replace("{barcode}","").trim();

                    Bitmap barcode=BarCodeGenerateUtils.generateBarCode(barcode_line);
                    lists.add(barcode);

                    lists.add("\n");
                }else if(printDatas[i].startsWith("{enlarge}")){
                    String enlarge=printDatas[i].replace("{enlarge}","").trim();
                    lists.add("{enlarge}"+enlarge+"\n");
                }else{
                    lists.add(printDatas[i]);
                    lists.add("\n");
                }
            }
            // Merging rule: a bitmap or an {enlarge} item flushes the text gathered so far. For
            // example, A, newline, bitmap, newline, B, newline gives A\n, then the bitmap, then
            // \nB\n. A flush with nothing gathered adds an empty string, which the print loop
            // skips.
            ArrayList<Object> alStrBmp = new ArrayList<>();
            String strPrinter = "";
            for(Object item : lists)
            {
                if(item instanceof Bitmap)
                {
                    alStrBmp.add(strPrinter);
                    strPrinter = "";
                    alStrBmp.add(item);
                }
                else
                {
                    String str = (String) item;
                    if(str.startsWith("{enlarge}")){
                        alStrBmp.add(strPrinter);
                        strPrinter = "";
                        alStrBmp.add(item);
                    }else {
                        strPrinter += item;
                    }
                }
            }
            if (strPrinter.length() > 0) {
                alStrBmp.add(strPrinter);
            }

            for (Object item : alStrBmp) {
                if (item instanceof Bitmap) {
                    woyouService.printBitmap((Bitmap)item,mCallback);
                } else {
                    String str = (String) item;
                    if(str.length()==0){
                        continue;
                    }
                    // substring(9) strips the nine-character {enlarge} tag. Enlarged text prints
                    // at font size 32 and everything else at 24, with the size set before each
                    // block.
                    if(str.startsWith("{enlarge}")){
                        str=str.substring(9);
                        woyouService.setFontSize(32,mCallback);
                        woyouService.printText(str,mCallback);
                    }else {
                        woyouService.setFontSize(24,mCallback);
                        woyouService.printText(str,mCallback);
                    }
                }
            }
            // Four blank lines are fed after the last block.
            woyouService.lineWrap(4, mCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Prints printPicture on a background thread, throws one line of paper, then recycles the
     * bitmap and clears the field so it is not printed twice; when the picture is null, nothing is
     * printed.
     */
    private void goToPrintN900Data() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    BToast.show("打印机不正常！");
                } else {
                    try {
                        printer.init();
                        if(printPicture!=null) {
                            printer.print(0, printPicture, 60, TimeUnit.SECONDS);
                            printer.paperThrow(ThrowType.BY_LINE, 1);
                            if(printPicture!=null&&!printPicture.isRecycled()) {
                                printPicture.recycle();
                                printPicture=null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Uses the same two-pass merge as the printer-service routine, but on a background thread
     * because the printer calls block. A printer whose status is not NORMAL is reported with a
     * toast posted to the UI thread.
     */
    private void goToPrintN900Data(final String[] printDatas) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BToast.show("打印机不正常！");
                        }
                    });
                } else {
                    try {
                        ArrayList<Object> lists = new ArrayList<>();
                        for(int i=0;i<printDatas.length;i++){
                            if(printDatas[i].startsWith("{qrcode}")){
                                String qr_code_line=printDatas[i];
                                qr_code_line=qr_code_line.replace("{qrcode}","").trim();
                                Bitmap qrcode=BarCodeGenerateUtils.generateQRCode(qr_code_line);
                                lists.add(qrcode);
                                lists.add("\n");
                            }else if(printDatas[i].startsWith("{barcode}")){
                                String barcode_line=printDatas[i];
                                lists.add("\n");
                                barcode_line=barcode_line.replace("{barcode}","").trim();

                                Bitmap barcode=BarCodeGenerateUtils.generateBarCode(barcode_line);
                                lists.add(barcode);

                                lists.add("\n");
                            }else if(printDatas[i].startsWith("{enlarge}")){
                                String enlarge=printDatas[i].replace("{enlarge}","").trim();
                                // Enlarged lines are wrapped in the same script header used for
                                // the title in goToPrintN900Data(String) and are printed as a
                                // script instead of plain text.
                                String format="!hz l\n !asc l\n!yspace 10\n";
                                enlarge=format+"*text l  "+enlarge+"\n";
                                lists.add("{enlarge}"+enlarge);
                            }else{
                                // Each plain line gets one leading space.
                                lists.add(" "+printDatas[i]);
                                lists.add("\n");
                            }
                        }
                        ArrayList<Object> alStrBmp = new ArrayList<>();
                        String strPrinter = "";
                        for(Object item : lists)
                        {
                            if(item instanceof Bitmap)
                            {
                                alStrBmp.add(strPrinter);
                                strPrinter = "";
                                alStrBmp.add(item);
                            }
                            else
                            {
                                String str = (String) item;
                                if(str.startsWith("{enlarge}")){
                                    alStrBmp.add(strPrinter);
                                    strPrinter = "";
                                    alStrBmp.add(item);
                                }else {
                                    strPrinter += item;
                                }
                            }
                        }
                        if (strPrinter.length() > 0) {
                            alStrBmp.add(strPrinter);
                        }
                        // Bitmaps print at offset 65, every script block is followed by
                        // printer.init() before the next item, and two lines of paper are thrown
                        // at the end.
                        printer.init();
                        for (Object item : alStrBmp) {
                            if (item instanceof Bitmap) {
                                printer.print(65,(Bitmap)item, 60, TimeUnit.SECONDS);
                            } else {
                                String str = (String) item;
                                if(str.length()==0){
                                    continue;
                                }
                                // substring(9) removes the {enlarge} tag, leaving the script,
                                // which is sent as GBK bytes.
                                if(str.startsWith("{enlarge}")){
                                    str=str.substring(9);
                                    printer.printByScript(PrintContext.defaultContext(), str.getBytes("GBK"), 60, TimeUnit.SECONDS);
                                    printer.init();
                                }else {
                                    printer.print(str, 60, TimeUnit.SECONDS);
                                }
                            }
                        }
                        printer.paperThrow(ThrowType.BY_LINE, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
