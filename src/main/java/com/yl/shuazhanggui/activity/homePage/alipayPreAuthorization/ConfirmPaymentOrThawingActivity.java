/*
 * Lets the operator either pay out part of a pre-authorized (frozen) amount or release (thaw) it,
 * then prints a receipt. The intent extras fix the mode, the amounts and the order identifiers.
 * onClick checks the typed amount against refundable_amount. For dynamic_type "7" it first
 * pre-creates an order to get a fresh outOrderNo and then hands the transaction to Syt or to an
 * external cashier activity, whose answer returns through onActivityResult. Otherwise it posts
 * straight to the unipay service. A successful server reply leads to goToGetPic, which fetches the
 * receipt text and sends it to the printer matching CacheInstance's model. The shared page
 * counter, the handler and jumpIsPrintAnotherOneOrNot then offer a second copy and finish the
 * activity.
 */
package com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.yl.shuazhanggui.json.AlipayPreAuthorizationPaymentResult;
import com.yl.shuazhanggui.json.AlipayPreAuthorizationThawingResult;
import com.yl.shuazhanggui.json.PayByCardGetOrderNumResult;
import com.yl.shuazhanggui.json.PosTextResult;
import com.yl.shuazhanggui.json.Result;
import com.yl.shuazhanggui.json.TxndetailTResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.DateFormat;
import com.yl.shuazhanggui.mytools.EStringUtils;
import com.yl.shuazhanggui.mytools.SysUtils;
import com.yl.shuazhanggui.n900.N900Printer;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.ResultReceiver;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认支付或解冻总页面
 */
public class ConfirmPaymentOrThawingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * determine is the confirm button; its click runs all validation and dispatch in onClick.
     */
    private Button button_back, determine;
    /**
     * amount shows total_fee and usable_amount shows refundable_amount; state and tv_is_that_pay
     * are relabelled in onCreate according to the mode.
     */
    private TextView title_text, amount, state, usable_amount, tv_is_that_pay;
    private EditText input_amount;
    private OkHttpHelper mHttpHelper;
    /**
     * state_str holds "支付" or "解冻" and is spliced into every prompt and into the hint dialog
     * title. client_type is set to "2" (completion) or "3" (cancel) before the external cashier is
     * launched, and is later sent by getPreLicensingData. print_contents_left is the footer text
     * printed by goToPrintN900Data(String).
     */
    private String merchant_num, trace_num, order_num, total_fee, refundable_amount, pre_authorization_state, state_str, pos_freeze_txt = "", dynamic_type = "", client_type = "", auth_code = "", print_contents_left;
    /**
     * Printed once by goToPrintN900Data() and then recycled and cleared there, so a second print
     * needs a new bitmap.
     */
    private Bitmap printPicture;// B打印的bitmap;
    /**
     * Stays 0 until jumpIsPrintAnotherOneOrNot sets it to 1; goToPrintN900Data(String) reads it to
     * choose between asking for a second copy (0) and finishing (1).
     */
    private int print_count;// 打印第几份小票
    // 银联多渠道需要的
    private String outOrderNo = "";

    //是否微信交易
    private boolean isWX = true;
    /**
     * Only assigned for model "N910" or "N900"; printer is that device's printer, and every N900
     * print path dereferences it.
     */
    private N900Device n900Device;
    private Printer printer;
    /**
     * Created anew in each onResume, only for the four listed brand models without Syt, and used
     * by goToPrintA8Data.
     */
    private PrinterImpl printer2;
    /**
     * A true value means a printer is usable. When it is false, the one-argument PromptDialog
     * leaves the screen one second after showing a success or failure message.
     */
    private boolean printstate;//打印机状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment_or_thawing);
        mHttpHelper = OkHttpHelper.getInstance();

        // Every value comes from the launching intent. pos_authorize_code becomes auth_code for
        // the Syt calls, and pos_freeze_txt is a JSON text that is later parsed into PosTextResult
        // for the original card fields.
        merchant_num = getIntent().getStringExtra("merchant_num");
        trace_num = getIntent().getStringExtra("trace_num");
        total_fee = getIntent().getStringExtra("total_fee");
        refundable_amount = getIntent().getStringExtra("refundable_amount");
        pre_authorization_state = getIntent().getStringExtra("pre_authorization_state");
        auth_code = getIntent().getStringExtra("pos_authorize_code");
        // The merchant and trace numbers are simply concatenated, for example "M01" and "T99" give
        // "M01T99"; this value is sent as out_transaction_id when the order is pre-created.
        outOrderNo = merchant_num + trace_num;
        pos_freeze_txt = getIntent().getStringExtra("pos_freeze_txt");
        dynamic_type = getIntent().getStringExtra("dynamic_type");

        // Must run after the extras are read, because initView writes total_fee and
        // refundable_amount into the views. It must also run before the mode block below, which
        // writes to views that initView looks up.
        initView();
        // Only "payment" and "thawing" configure the screen; any other value leaves the layout's
        // labels and state_str unset.
        if (pre_authorization_state.equals("payment")) {
            title_text.setText("确认支付");
            state.setText("可支付金额（元）：");
            input_amount.setHint("请输入支付金额");
            state_str = "支付";
        } else if (pre_authorization_state.equals("thawing")) {
            tv_is_that_pay.setText("解冻金额（元）：");
            title_text.setText("确认解冻");
            state.setText("可解冻金额（元）：");
            // Thawing always releases the whole refundable amount: the field is pre-filled and
            // locked, so onClick's upper-bound check passes by equality.
            input_amount.setText(refundable_amount);
            input_amount.setEnabled(false);
            state_str = "解冻";
        }
        // N900 and N910 get their printer from the N900Device singleton; the four listed brand
        // models instead start and bind the service named by this package and action, unless Syt
        // is present.
        if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
            n900Device = N900Device.getInstance(this);
            printer = n900Device.getPrinter();
        } else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
            // With Syt installed, printing goes through Syt, so the bound service is not needed.
            if (!Syt.hasSYT) {
                Intent intent = new Intent();
                intent.setPackage("woyou.aidlservice.jiuiv5");
                intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
                startService(intent);
                bindService(intent, connService, Context.BIND_AUTO_CREATE);
            }
        }
        //检查打印机状态
        if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel
                ().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
            printstate = Syt.hasSYT;
        } else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") ||
                CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
            // This reads woyouService right after bindService was called, so the value depends on
            // whether connService has already filled it in.
            printstate = woyouService != null;
        } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
            printstate = N900Printer.checkprint(printer);
        } else if (CacheInstance.getmodel().equals("i9100")) {
            printstate = I9100Printer.checkprint();
        } else if (!CacheInstance.getmodel().equals("P2000L")) {
            printstate = FormatTextActivity.checkprint();
        }
    }

    private void initView() {
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        title_text = (TextView) findViewById(R.id.title_text);

        amount = (TextView) findViewById(R.id.amount);
        amount.setText(total_fee);

        state = (TextView) findViewById(R.id.state);
        usable_amount = (TextView) findViewById(R.id.usable_amount);
        usable_amount.setText(refundable_amount);

        input_amount = (EditText) findViewById(R.id.input_amount);
        // A phone-class input type brings up a numeric keypad instead of the full text keyboard.
        input_amount.setInputType(InputType.TYPE_CLASS_PHONE);
        determine = (Button) findViewById(R.id.determine);
        determine.setOnClickListener(this);
        tv_is_that_pay = (TextView) findViewById(R.id.tv_is_that_pay);

        // initView runs before the thawing branch disables the field, so isEnabled is true at this
        // point and the mode check is what decides. The 600 ms delay lets the view attach and take
        // focus before the keyboard is forced open.
        if (input_amount.isEnabled() && pre_authorization_state.equals("payment")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(input_amount, InputMethodManager.SHOW_FORCED);
                }
            }, 600);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.determine:
                // Validation order: empty, then zero, then above refundable_amount. For example,
                // with refundable_amount "100.00", typing "150" shows "输入支付金额错误，无法支付" and typing
                // "0.00" shows "支付金额不能为0". Text that is no number, such as "1..2", gets the
                // same message as an amount above refundable_amount.
                String trim = input_amount.getText().toString().trim();
                if (trim.isEmpty()) {
                    PromptDialog(state_str + "金额不能为空");
                } else {
                    try {
                        Double.valueOf(trim);
                    } catch (NumberFormatException e) {
                        PromptDialog("输入" + state_str + "金额错误，无法" + state_str);
                        break;
                    }
                    if (Double.valueOf(trim) == 0) {
                        PromptDialog(state_str + "金额不能为0");
                    } else {
                        if (Double.valueOf(trim) > Double.valueOf(refundable_amount)) {
                            PromptDialog("输入" + state_str + "金额错误，无法" + state_str);
                        } else {
                            // For dynamic_type "7" the order is first pre-created and then handed
                            // to a card terminal: payType "freezepay_0" with trans_status "1" for
                            // payment, "unfreeze_0" with "3" for thawing. Every other type calls
                            // the server service directly.
                            if (pre_authorization_state.equals("payment")) {
                                onevent("order_detail_pre_pay");//统计预授权支付按钮点击次数
                                if ("7".equals(dynamic_type)) {
                                    getPayByCardOederN("freezepay_0", "1");
                                } else {
                                    getPaymentData();
                                }
                            } else if (pre_authorization_state.equals("thawing")) {
                                onevent("order_detail_unfreez");//统计交易详情解冻按钮点击次数
                                if (dynamic_type.equals("7")) {
                                    getPayByCardOederN("unfreeze_0", "3");
                                } else {
                                    getThawingData();
                                }
                            }
                            // The keyboard is hidden only after a request has been dispatched;
                            // failed validation leaves it open so the amount can be corrected.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input_amount.getWindowToken(), 0);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 启动新大陆收银台发起预授权完成或撤销
     */
    private void getPayByCardOrderN(String payTyep) {
        // "freezepay_0" builds a pre-authorization completion (proc_cd 330000) and any other value
        // builds a cancel (proc_cd 400000). Both start the external cashier activity, whose answer
        // comes back to onActivityResult.
        if ("freezepay_0".equals(payTyep)) {
            if (EStringUtils.isNotBlank(pos_freeze_txt) && (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900"))) {
                // When the original freeze receipt text is available, its expiry date, auth code,
                // account and local date are copied into the bundle so that the cashier can match
                // the original pre-authorization.
                PosTextResult posTextResult = new Gson().fromJson(pos_freeze_txt, PosTextResult.class);
                client_type = "2";
                //启动activity
                ComponentName comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                Intent intent = new Intent();
                intent.setComponent(comp);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", "0200");//预授权 huawei
                bundle.putString("pay_tp", "0");//支付 huawei
                bundle.putString("proc_tp", "00");//承兑预授权 huawei
                bundle.putString("proc_cd", "330000");
                bundle.putString("appid", getPackageName());
                bundle.putString("amt", input_amount.getText().toString().trim());
                bundle.putString("order_no", outOrderNo);
                bundle.putString("expate", posTextResult.getExpdate());
                bundle.putString("auth_code", posTextResult.getAuthcode());
                // A masked account (one containing '*') is not passed on, because it cannot
                // identify the card.
                if (!posTextResult.getPriaccount().contains("*")) {
                    bundle.putString("trans_cardno", posTextResult.getPriaccount());
                }
                // Only the last four characters of the original local date are sent; an
                // eight-character value contributes its characters 5 to 8.
                bundle.putString("sysolddate", posTextResult.getTranslocaldate().substring(posTextResult.getTranslocaldate().length() - 4));
                // The characters after index 15 go into both the QR and the print-info fields; a
                // 20-character order number gives its last 5 characters, and a shorter number
                // sends neither field.
                if (outOrderNo.length() >= 15) {
                    bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));
                    bundle.putString("print_info", outOrderNo.substring(15));
                }
                intent.putExtras(bundle);
                // Request code 11 is the one used for every cashier launch here, and
                // onActivityResult does not look at it.
                startActivityForResult(intent, 11);
            } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                client_type = "2";
                //启动activity
                ComponentName comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                Intent intent = new Intent();
                intent.setComponent(comp);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", "0200");//预授权 huawei
                bundle.putString("pay_tp", "0");//支付 huawei
                bundle.putString("proc_tp", "00");//承兑预授权 huawei
                bundle.putString("proc_cd", "330000");
                bundle.putString("appid", getPackageName());
                bundle.putString("amt", input_amount.getText().toString().trim());
                bundle.putString("order_no", outOrderNo);
                if (outOrderNo.length() >= 15) {
                    bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));
                    bundle.putString("print_info", outOrderNo.substring(15));
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 11);
            }
        } else {
            if (EStringUtils.isNotBlank(pos_freeze_txt) && (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900"))) {
                PosTextResult posTextResult = new Gson().fromJson(pos_freeze_txt, PosTextResult.class);
                client_type = "3";
                //启动activity
                ComponentName comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                Intent intent = new Intent();
                intent.setComponent(comp);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", "0200");//预授权 huawei
                bundle.putString("pay_tp", "0");//支付 huawei
                bundle.putString("proc_tp", "00");//承兑预授权 huawei
                bundle.putString("proc_cd", "400000");//预授权完成撤销
                bundle.putString("appid", getPackageName());
                bundle.putString("amt", input_amount.getText().toString().trim());//金额
                bundle.putString("order_no", outOrderNo);
                bundle.putString("expate", posTextResult.getExpdate());
                bundle.putString("auth_code", posTextResult.getAuthcode());
                if (!posTextResult.getPriaccount().contains("*")) {
                    bundle.putString("trans_cardno", posTextResult.getPriaccount());
                }
                bundle.putString("sysolddate", posTextResult.getTranslocaldate().substring(posTextResult.getTranslocaldate().length() - 4));
                if (outOrderNo.length() >= 15) {
                    bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));
                    bundle.putString("print_info", outOrderNo.substring(15));
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 11);
            } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                client_type = "3";
                //启动activity
                ComponentName comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                Intent intent = new Intent();
                intent.setComponent(comp);
                Bundle bundle = new Bundle();
                bundle.putString("msg_tp", "0200");//预授权 huawei
                bundle.putString("pay_tp", "0");//支付 huawei
                bundle.putString("proc_tp", "00");//承兑预授权 huawei
                bundle.putString("proc_cd", "400000");//预授权完成撤销
                bundle.putString("appid", getPackageName());
                bundle.putString("amt", input_amount.getText().toString().trim());//金额
                bundle.putString("order_no", outOrderNo);
                if (outOrderNo.length() >= 15) {
                    bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));
                    bundle.putString("print_info", outOrderNo.substring(15));
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 11);
            }
        }
    }

    /**
     * 调用平台预下单接口生成outOrder后发起预授权完成或撤销
     */
    private void getPayByCardOederN(String payTyep, String trans_status) {
        // Pre-creates the order on the server so that it gets an out_transaction_id. Only after
        // that does the completion or cancel start, through Syt or through the external cashier,
        // with that id. No hint dialog is opened for this request.
        String url = HttpPath.httpPath3() + "unipay/preCreateOrder?";
        Map<String, String> params = new HashMap<String, String>();
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        params.put("total_fee", input_amount.getText().toString().trim());
        // Fixed creation status sent with every pre-created order; trans_status and payType come
        // from onClick and tell completion apart from release.
        params.put("create_status", "000");
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        params.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        params.put("trans_status", trans_status);
        params.put("payType", payTyep);
        params.put("out_transaction_id", outOrderNo);
        if (HttpPath.isDebug) {
            System.out.println("Bundle===" + url + params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<PayByCardGetOrderNumResult>(this) {
            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
            }

            @Override
            public void onError(Response response, int code, String error, Exception e) {
            }

            @Override
            public void onSuccess(Response response, PayByCardGetOrderNumResult info) {
                if (info != null && "SUCCESS".equals(info.getResult_code())) {
                    // From here on outOrderNo is the server's id; the launch bundles and, later,
                    // getPreLicensingData both use the replaced value.
                    outOrderNo = info.getOut_transaction_id();
                    if (!outOrderNo.trim().isEmpty()) {
                        if ("freezepay_0".equals(payTyep)) {
                            // If Syt is installed it takes priority over the external cashier
                            // activity; ResultReceiver.act is pointed at this activity before the
                            // Syt call starts.
                            if (Syt.hasSYT) {
                                ResultReceiver.act = ConfirmPaymentOrThawingActivity.this;
                                // The typed amount goes through SysUtils.toFen and is then parsed
                                // to an int for Syt; a string that toFen cannot turn into an
                                // integer throws here.
                                int amt = Integer.parseInt(SysUtils.toFen(input_amount.getText().toString().trim()));
                                Syt.preAuthDone(ConfirmPaymentOrThawingActivity.this, amt, auth_code, outOrderNo);
                            } else if (EStringUtils.isNotBlank(pos_freeze_txt) && (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900"))) {
                                PosTextResult posTextResult = new Gson().fromJson(pos_freeze_txt, PosTextResult.class);
                                client_type = "2";
                                //启动activity
                                ComponentName comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                                Intent intent = new Intent();
                                intent.setComponent(comp);
                                Bundle bundle = new Bundle();
                                bundle.putString("msg_tp", "0200");//预授权 huawei
                                bundle.putString("pay_tp", "0");//支付 huawei
                                bundle.putString("proc_tp", "00");//承兑预授权 huawei
                                // Same bundle as in getPayByCardOrderN, but built with the id
                                // returned by the server.
                                bundle.putString("proc_cd", "330000");//预授权完成
                                bundle.putString("appid", getPackageName());
                                bundle.putString("amt", input_amount.getText().toString().trim());
                                bundle.putString("order_no", outOrderNo);
                                bundle.putString("expate", posTextResult.getExpdate());
                                bundle.putString("auth_code", posTextResult.getAuthcode());
                                if (!posTextResult.getPriaccount().contains("*")) {
                                    bundle.putString("trans_cardno", posTextResult.getPriaccount());
                                }
                                bundle.putString("sysolddate", posTextResult.getTranslocaldate().substring(posTextResult.getTranslocaldate().length() - 4));
                                if (outOrderNo.length() >= 15) {
                                    bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));
                                    bundle.putString("print_info", outOrderNo.substring(15));
                                }
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 11);
                            } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                                client_type = "2";
                                //启动activity
                                ComponentName comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                                Intent intent = new Intent();
                                intent.setComponent(comp);
                                Bundle bundle = new Bundle();
                                bundle.putString("msg_tp", "0200");//预授权 huawei
                                bundle.putString("pay_tp", "0");//支付 huawei
                                bundle.putString("proc_tp", "00");//承兑预授权 huawei
                                bundle.putString("proc_cd", "330000");//预授权完成
                                bundle.putString("appid", getPackageName());
                                bundle.putString("amt", input_amount.getText().toString().trim());
                                bundle.putString("order_no", outOrderNo);
                                if (outOrderNo.length() >= 15) {
                                    bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));
                                    bundle.putString("print_info", outOrderNo.substring(15));
                                }
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 11);
                            }
                        } else {
                            if (Syt.hasSYT) {
                                ResultReceiver.act = ConfirmPaymentOrThawingActivity.this;
                                int amt = Integer.parseInt(SysUtils.toFen(input_amount.getText().toString().trim()));
                                // The cancel path passes the same amount, auth_code and outOrderNo
                                // that the completion path uses.
                                Syt.preAuthCancel(ConfirmPaymentOrThawingActivity.this, amt, auth_code, outOrderNo);
                            } else if (EStringUtils.isNotBlank(pos_freeze_txt) && (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900"))) {
                                PosTextResult posTextResult = new Gson().fromJson(pos_freeze_txt, PosTextResult.class);
                                client_type = "3";
                                //启动activity
                                ComponentName comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                                Intent intent = new Intent();
                                intent.setComponent(comp);
                                Bundle bundle = new Bundle();
                                bundle.putString("msg_tp", "0200");//预授权 huawei
                                bundle.putString("pay_tp", "0");//支付 huawei
                                bundle.putString("proc_tp", "00");//承兑预授权 huawei
                                bundle.putString("proc_cd", "400000");//预授权完成撤销
                                bundle.putString("appid", getPackageName());
                                bundle.putString("amt", input_amount.getText().toString().trim());//金额
                                bundle.putString("order_no", outOrderNo);
                                bundle.putString("expate", posTextResult.getExpdate());
                                bundle.putString("auth_code", posTextResult.getAuthcode());
                                if (!posTextResult.getPriaccount().contains("*")) {
                                    bundle.putString("trans_cardno", posTextResult.getPriaccount());
                                }
                                bundle.putString("sysolddate", posTextResult.getTranslocaldate().substring(posTextResult.getTranslocaldate().length() - 4));
                                if (outOrderNo.length() >= 15) {
                                    bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));
                                    bundle.putString("print_info", outOrderNo.substring(15));
                                }
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 11);
                            } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                                client_type = "3";
                                //启动activity
                                ComponentName comp = new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity");
                                Intent intent = new Intent();
                                intent.setComponent(comp);
                                Bundle bundle = new Bundle();
                                bundle.putString("msg_tp", "0200");//预授权 huawei
                                bundle.putString("pay_tp", "0");//支付 huawei
                                bundle.putString("proc_tp", "00");//承兑预授权 huawei
                                bundle.putString("proc_cd", "400000");//预授权完成撤销
                                bundle.putString("appid", getPackageName());
                                bundle.putString("amt", input_amount.getText().toString().trim());//金额
                                bundle.putString("order_no", outOrderNo);
                                if (outOrderNo.length() >= 15) {
                                    bundle.putString("customize_pre_auth_qr", outOrderNo.substring(15));
                                    bundle.putString("print_info", outOrderNo.substring(15));
                                }
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 11);
                            }
                        }
                    } else {
                        // A blank id is treated as failure. Colour 3 is used, and tapping the
                        // dialog leaves the screen.
                        PromptDialog("生成订单号失败！", 3);
                    }
                } else if (info != null) {
                    // A null reply falls through both branches, and no message is shown.
                    PromptDialog(info.getResult_msg(), 3);
                }
            }
        });
    }

    /**
     * 预授权支付
     */
    private void getPaymentData() {
        // Calls the server's FreezeToPay service to take the typed amount from the frozen funds.
        // The hint dialog covers the request and is closed in every callback.
        StartHintDialog();
        String url = HttpPath.httpPath3() + "unipay/?";
        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "Alipay.Fund.Auth.FreezeToPay");
        params.put("merchant_num", merchant_num);
        params.put("trace_num", trace_num);
        params.put("total_fee", input_amount.getText().toString().trim());
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        if (HttpPath.isDebug) {
            System.out.println("===" + url + params);
        }
        // On success the order's trace number is stored for the receipt QR, and goToGetPic is
        // asked for the payment receipt (type 3).
        mHttpHelper.post(url, params, new FBSimpleCallBack<AlipayPreAuthorizationPaymentResult>(this) {
            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }

            @Override
            public void onError(Response response, int code, String error, Exception e) {
                ShutHintDialog();
            }

            @Override
            public void onSuccess(Response response, AlipayPreAuthorizationPaymentResult info) {
                ShutHintDialog();
                // PromptDialog closes itself after a second because the text contains 成功 or 失败;
                // whether the screen then closes depends on printstate.
                if (info.isSuccess()) {
                    PromptDialog("支付成功");
                    order_num = info.getTrace_num();
                    goToGetPic(info.getSubOrderNum(), 3);
                } else {
                    PromptDialog("支付失败\n" + info.getResult_msg());
                }
            }
        });
    }

    /**
     * 预授权解冻
     */
    private void getThawingData() {
        // Releases the whole refundable amount through the OrderUnfreeze service; the amount is
        // sent as unfreeze_fee, not total_fee.
        StartHintDialog();
        String url = HttpPath.httpPath3() + "unipay/?";
        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "Alipay.Fund.Auth.OrderUnfreeze");
        params.put("merchant_num", merchant_num);
        params.put("trace_num", trace_num);
        params.put("unfreeze_fee", input_amount.getText().toString().trim());
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        if (HttpPath.isDebug) {
            System.out.println("===" + url + params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<AlipayPreAuthorizationThawingResult>(this) {
            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }

            @Override
            public void onError(Response response, int code, String error, Exception e) {
                ShutHintDialog();
            }

            @Override
            public void onSuccess(Response response, AlipayPreAuthorizationThawingResult info) {
                // The try block catches anything thrown while handling the reply, including a null
                // info, and only logs it.
                try {
                    ShutHintDialog();
                    if (info.isSuccess()) {
                        PromptDialog("解冻成功");
                        order_num = info.getTrace_num();
                        // Type 2 asks goToGetPic for the release receipt instead of the payment
                        // receipt.
                        goToGetPic(info.getSubOrderNum(), 2);
                    } else {
                        PromptDialog("解冻失败\n" + info.getResult_msg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param s msg_desc
     * @Des 提示对话框
     */
    private void PromptDialog(String s) {
        // Shows a borderless message dialog. Texts containing 失败 or 成功 close themselves after one
        // second; any other text stays until the user dismisses it.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_prompt, null);
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(s);
        // The minimum width is 80% of the display width, so on a 720 px wide screen the layout is
        // at least 576 px wide.
        double myWidth = getWindowManager().getDefaultDisplay().getWidth();
        layout.setMinimumWidth((int) (myWidth * 0.8)); //可调宽度
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // show() may throw if the window is no longer valid; the exception is swallowed so that
        // the caller's flow goes on.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        dialog.getWindow().setContentView(layout);//自定义布局应该在这里添加，要在dialog.show()的后面

        // 失败 is tested first, so a failure text whose server message happens to contain 成功 still
        // takes the failure path.
        if (s.contains("失败")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The screen is left only when no printer is available; otherwise it stays
                        // open so that goToGetPic's print and second-copy prompt can finish it.
                        if (!printstate) {
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } else if (s.contains("成功")) {
            // Both model branches schedule the same one-second close.
            if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (!printstate) {
                                onBackPressed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (!printstate) {
                                onBackPressed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * 打印前半部分
     *
     * @param result
     * @return
     */
    private String getPrintCotentPaymentFront(AlipayPreAuthorizationPaymentResult result) {
        // Receipt header for a payment: a result dynamic_type of "1" prints 微信 and any other
        // value, including null (which becomes "null"), prints 支付宝. It also sets isWX for the
        // logo.
        String payment = "微信";
        if ("1".equals("" + result.getDynamic_type())) {
            payment = "微信";
            isWX = true;
        } else {
            payment = "支付宝";
            isWX = false;
        }
        // The paid amount is read from the input field, not from the result, while the frozen and
        // released amounts come from the server result.
        return "门店名称:" + CacheInstance.getInstance().getMerchant_name() + "\n订单类型:预授权支付\n支付方式:" + payment + "\n交易时间:"
                + result
                .getTrans_time() + "\n=============================\n订单号:" + result.getTrace_num() +
                "\n-----------------------------\n预授金额(元):" + result.getTotal_fee() + "\n解冻金额(元):" + result.getRefund_fee() +
                "\n支付金额(元):" + input_amount.getText().toString().trim() + "\n=============================";
    }

    /**
     * 打印前半部分
     *
     * @param result
     * @return
     */
    private String getPrintCotentThawingFront(AlipayPreAuthorizationThawingResult result) {
        // Same header logic as the payment version, but the order-type line and the last amount
        // line describe a release.
        String payment = "微信";
        if ("1".equals("" + result.getDynamic_type())) {
            payment = "微信";
            isWX = true;
        } else {
            payment = "支付宝";
            isWX = false;
        }
        return "门店名称:" + CacheInstance.getInstance().getMerchant_name() + "\n订单类型:预授权解冻\n支付方式:" + payment + "\n交易时间:" + result
                .getTrans_time() + "\n=============================\n订单号:" + result.getTrace_num() +
                "\n-----------------------------\n预授金额(元):" + result.getTotal_fee() + "\n解冻金额(元):" +
                input_amount.getText().toString().trim() + "\n=============================";
    }

    /**
     * 打印后半部分
     *
     * @param result
     * @return
     */
    private String getPrintCotentPaymentleft(AlipayPreAuthorizationPaymentResult result) {
        // Footer shared by both receipt types: cashier, store number and print time from
        // DateFormat.getFakeStringDate.
        return "=============================\n收银员:" + result.getCashier_num() + "\n门店编号:" + result.getMerchant_num() +
                "\n打印时间:" + DateFormat.getFakeStringDate() + "\n";
    }

    /**
     * 打印后半部分
     *
     * @param result
     * @return
     */
    private String getPrintCotentThawingleft(AlipayPreAuthorizationThawingResult result) {
        return "=============================\n收银员:" + result.getCashier_num() + "\n门店编号:" + result.getMerchant_num() +
                "\n打印时间:" + DateFormat.getFakeStringDate() + "\n";
    }

    //===========================================打印start========================================================

    //无打印按钮 循环打印两张
    private void goToPrintA8Data(String[] words_array) {
        // Each receipt line may start with a marker: {qrcode} prints a QR code, {barcode} a
        // barcode with blank lines around it, and {enlarge} double-size text. The marker is
        // removed and the rest trimmed; unmarked lines print as they are.
        try {
            for (int i = 0; i < words_array.length; i++) {
                if (words_array[i].startsWith("{qrcode}")) {
                    String qrCode = words_array[i];
                    //二维码
                    printer2.addQR(qrCode.replace("{qrcode}", "").trim());
                    printer2.addText("\n");
                } else if (words_array[i].startsWith("{barcode}")) {
                    String barCode = words_array[i];
                    //条形码
                    printer2.addText("\n");
                    printer2.addBR(barCode.replace("{barcode}", "").trim());
                    printer2.addText("\n");
                } else if (words_array[i].startsWith("{enlarge}")) {
                    String enlarge = words_array[i];
                    //二倍大字体
                    printer2.addText2(enlarge.replace("{enlarge}", "").trim() + "\n");
                } else {
                    //正常字符串
                    printer2.addText(words_array[i]);
                    printer2.addText("\n");
                }
            }
            // Nothing reaches paper until start(); the lines above are only queued on printer2.
            printer2.start();
            printer2.feedLine();
            // page counts printed copies across every print path. After the first copy it becomes
            // 1 and the dialog offers a second; pressing confirm prints again, page becomes 2, and
            // no further prompt appears.
            page++;
            if (page < 2) {
                alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToPrintA8Data(words_array);
                        alertDialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).create();
                alertDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 大字体的解析的格式：{enlarge}文字\n
     */
    //循环打印两张
    private void goToPrintV1Data(final String[] words_array) {
        try {
            // Prints through woyouService using the same markers as goToPrintA8Data, but first
            // turns the lines into one list of text runs and bitmaps.
            woyouService.printerInit(mCallback);
            List<Object> printLine = new ArrayList<>();
            // QR codes and barcodes are rendered to Bitmaps here; enlarged lines keep their
            // {enlarge} prefix so that the next loop can recognise them.
            for (int j = 0; j < words_array.length; j++) {
                if (words_array[j].startsWith("{qrcode}")) {
                    String qrCode = words_array[j];
                    //二维码
                    printLine.add(BarCodeGenerateUtils.generateQRCode(qrCode.replace("{qrcode}", "").trim()));
                    printLine.add("\n");
                } else if (words_array[j].startsWith("{barcode}")) {
                    String barCode = words_array[j];
                    //条形码
                    printLine.add("\n");
                    printLine.add(BarCodeGenerateUtils.generateBarCode(barCode.replace("{barcode}", "").trim()));
                    printLine.add("\n");
                } else if (words_array[j].startsWith("{enlarge}")) {
                    String enlarge = words_array[j];
                    //二倍大字体
                    printLine.add("{enlarge}" + enlarge.replace("{enlarge}", "").trim() + "\n");
                } else {
                    //正常字符串
                    printLine.add(words_array[j]);
                    printLine.add("\n");
                }
            }
            // Neighbouring plain strings are merged into one run, and each bitmap or enlarged line
            // ends the current run. For example, lines "a", "{qrcode}x", "b" give "a\n", the QR
            // bitmap, and then "\nb\n".
            List<Object> printBitmap = new ArrayList<>();
            String str = "";
            for (Object obj : printLine) {
                if (obj instanceof Bitmap) {
                    printBitmap.add(str);
                    printBitmap.add(obj);
                    str = "";
                    continue;
                }
                if (((String) obj).startsWith("{enlarge}")) {
                    printBitmap.add(str);
                    printBitmap.add(obj);
                    str = "";
                    continue;
                }
                str += obj;
            }
            // Text after the last bitmap or enlarged line would otherwise be lost.
            if (str.length() > 0) {
                printBitmap.add(str);
                str = "";
            }
            for (Object obj : printBitmap) {
                if (obj instanceof Bitmap) {
                    woyouService.printBitmap((Bitmap) obj, mCallback);
                } else {
                    String txt = (String) obj;
                    // The run added before a bitmap can be empty, for example when a QR code is
                    // the first line; such runs are skipped.
                    if (txt.length() == 0) {
                        continue;
                    }
                    if (txt.startsWith("{enlarge}")) {
                        // 9 is the length of "{enlarge}". Enlarged runs print at font size 32 and
                        // other text at 24, and the size is set again before every run.
                        txt = txt.substring(9);
                        woyouService.setFontSize(32, mCallback);
                        woyouService.printText(txt, mCallback);
                    } else {
                        woyouService.setFontSize(24, mCallback);
                        woyouService.printText(txt, mCallback);
                    }
                }
            }
            woyouService.lineWrap(4, mCallback);
            // In goToGetPic this method is followed by a second page++. Starting from page 0, this
            // line makes it 1 and shows the dialog here, goToGetPic then makes it 2, and so no
            // handler message is sent.
            page++;
            if (page < 2) {
                alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToPrintV1Data(words_array);
                        alertDialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).create();
                alertDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void goToPrintN900Data(final String print_content) {
        // Prints on a background thread: a script header in GBK, the logo matching isWX, the text
        // passed in, an optional QR of order_num, and then the print_contents_left field.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The status is checked before init, and an abnormal printer gets only a failure
                // message.
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    showMessage("打印失败！打印机状态不正常",1);
                } else {
                    try {
                        showMessage("打印中......",0);
                        printer.init();
                        printer.printByScript(PrintContext.defaultContext(), "!hz l\n !asc l\n!yspace 10\n*text l       预授权签购单\n".getBytes("GBK"), 60, TimeUnit.SECONDS);
                        if (isWX) {
                            printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_wei), 60, TimeUnit.SECONDS);
                        } else {
                            printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_zhi), 60, TimeUnit.SECONDS);
                        }
                        printer.setWordStock(WordStockType.PIX_24);
                        PrinterResult result = printer.print(print_content, 60, TimeUnit.SECONDS);
                        // The QR of order_num is printed only while no "print_qrcode_options"
                        // value is stored.
                        if (CacheInstance.getInstance().getStoredData(ConfirmPaymentOrThawingActivity.this, "print_qrcode_options").isEmpty()) {
                            printer.print(60, BarCodeGenerateUtils.generateQRCode(order_num), 60, TimeUnit.SECONDS);
                        }
                        printer.print(print_contents_left, 60, TimeUnit.SECONDS);
                        showMessage("打印结果：" + result.toString(), 3);
                        printer.paperThrow(ThrowType.BY_LINE, 2);
                        /**
                         * 打印第二张小票
                         */
                        if (print_count == 0) {
                            // Before the second-copy prompt print_count is 0, so what 1 asks for a
                            // second copy; after jumpIsPrintAnotherOneOrNot it is 1, so what 2
                            // finishes the activity.
                            Message msg = new Message();
                            msg.obj = print_content;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                        if (print_count == 1) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showMessage("打印字符串异常：" + ex, 1);
                    }
                }
            }
        }).start();
    }

    private void goToPrintP2000LData(String print_content) {
        JSONObject jo = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // The text is wrapped in the JSON form {"spos":[...]} that UMPay's print call takes,
            // using PrintUtils.setStringContent with the arguments 1 and 2.
            array.put(PrintUtils.setStringContent(print_content, 1, 2));
            jo.put("spos", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrintInfo info = new PrintInfo();
        info.imagePath = null;
        info.fontType = "simsun.ttc";
        info.lineSpace = 4;
        info.printGary = 0;
        // The callbacks only log, so a print error does not reach the user and does not change
        // page.
        UMPay.getInstance().print(jo.toString(), info, new BasePrintCallback() {
            @Override
            public void onReBind(int i, String s) {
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
            public void onError(int status, String message) {
                System.out.println("onError");
            }
        });
    }

    HintDialog hintDialog = null;

    /**
     * The dialog is created lazily and reused; if creation throws, null is returned, which
     * ShutHintDialog checks for.
     */
    public HintDialog getHintDialog() {
        try {
            if (hintDialog == null) {
                hintDialog = new HintDialog(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hintDialog;
    }

    /**
     * sendDelayedBegin is 0 while no delayed-send timing is running; StartHintDialog and
     * ShutHintDialog both test it.
     */
    private long sendDelayedBegin = 0L, sendDelayedEnd = 0L;
    private long delayedTimes = 0L;//用于记录应当延迟的秒数
    /**
     * detail, amount_pos, traceNo, cardNo and card_passageway are filled by onActivityResult from
     * the cashier reply and read by getPreLicensingData; time holds the formatted transaction
     * time.
     */
    private String detail = "", amount_pos = "", traceNo = "", cardNo = "", card_passageway = "", time = "";

    /**
     * The title reuses state_str, so it reads "正在支付..." or "正在解冻...".
     */
    private void StartHintDialog() {
        if (0L == sendDelayedBegin) {
            getHintDialog().setTitle("正在" + state_str + "...").show();
        }
    }

    /**
     * Always tries to dismiss, whatever the timing state, so every callback of a request can call
     * it safely.
     */
    private void ShutHintDialog() {
        if (0L != sendDelayedBegin) {
            sendDelayedEnd = System.currentTimeMillis();
            delayedTimes = (sendDelayedEnd - sendDelayedBegin) / 1000;
            sendDelayedEnd = 0l;
            sendDelayedBegin = 0l;
        }
        try {
            if (getHintDialog() != null) {
                getHintDialog().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only between onResume and onPause; jumpIsPrintAnotherOneOrNot shows the second-copy
     * dialog only while it is true.
     */
    private boolean isJumpAlertDialog = true;

    @Override
    protected void onDestroy() {
        // Pending handler messages are dropped first, so that a queued second-copy prompt or
        // finish cannot run after destruction; the open dialog is dismissed before
        // super.onDestroy.
        handler.removeCallbacksAndMessages(null);
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        mHttpHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: for the four listed brand models without Syt, the device service
        // is bound and a new printer2 is created and initialised.
        isJumpAlertDialog = true;
        if (!Syt.hasSYT) {
            if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance
                    .getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
                bindDeviceService();
                printer2 = new PrinterImpl(this) {
                    @Override
                    protected void onDeviceServiceCrash() {

                    }

                    @Override
                    protected void displayInfo(String info) {
                    }
                };
                printer2.init();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag before anything else stops a delayed second-copy prompt from appearing
        // while the screen is not in front.
        isJumpAlertDialog = false;
        // The device service is unbound on pause only when no "self_help_pay_voice" value is
        // stored.
        if (!Syt.hasSYT) {
            if ((CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance
                    .getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) && CacheInstance.getInstance()
                    .getStoredData(ConfirmPaymentOrThawingActivity.this, "self_help_pay_voice").isEmpty()) {
                unbindDeviceService();
            }
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input_amount.getWindowToken(), 0);
    }

    /**
     * The Handler is created on the main thread with the activity, so its messages run there even
     * when sent from a print thread. what 1 asks for a second copy after one second, and what 2
     * finishes the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The array is read from msg.obj for every message; what 2 is sent without obj, so
            // words_array is null in that case and is not used.
            final String[] words_array = (String[]) msg.obj;
            if (msg.what == 1) {
                /** 延时时间 */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        jumpIsPrintAnotherOneOrNot(words_array);
                    }
                }, 1000);
            } else if (msg.what == 2) {
                // finishcalled is set before finish, as at every other exit after printing.
                BaseActivity.finishcalled = true;
                ConfirmPaymentOrThawingActivity.this.finish();
            }
        }
    };

    /**
     * 对话框是否打印第二张
     */
    private void jumpIsPrintAnotherOneOrNot(String[] words_array) {
        // print_count is set first, so that any later goToPrintN900Data(String) completion
        // finishes the activity instead of asking again.
        print_count = 1;
        // If the activity is paused when the delayed call arrives, no dialog is shown and the
        // activity stays open.
        if (isJumpAlertDialog) {
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //打印机具
                    if (CacheInstance.getmodel().equals("i9100")) {
                        // The reprint passes a null completion callback, so page does not change
                        // and no third prompt can follow; the activity then finishes at once.
                        I9100Printer.goToPrintN900Data(words_array, null);
                    } else if (CacheInstance.getBrandModel().indexOf("APOS") >= 0 ||
                            CacheInstance.getBrandModel().equals("SUNMI-NO")) {
                        Syt.goToPrintSYTData(ConfirmPaymentOrThawingActivity.this, words_array, null);
                    } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                        N900Printer.print(ConfirmPaymentOrThawingActivity.this, words_array, printer, null);
                    } else {
                        FormatTextActivity.goToPrintBlueData(words_array, null);
                    }
                    alertDialog.dismiss();
                    BaseActivity.finishcalled = true;
                    ConfirmPaymentOrThawingActivity.this.finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining also finishes the activity, so after the first receipt the screen
                    // always closes through this dialog.
                    alertDialog.dismiss();
                    BaseActivity.finishcalled = true;
                    ConfirmPaymentOrThawingActivity.this.finish();
                }
            }).create();
            alertDialog.show();
        }
    }

    /**
     * Holds whichever second-copy dialog was created last, so that its buttons and onDestroy can
     * dismiss it.
     */
    private Dialog alertDialog = null;
    /**
     * Only ever incremented in this class, so an instance prints at most one prompted second copy.
     */
    int page = 0;

    /**
     * pos 请求预授权小票图片（微信支付宝共用）
     *
     * @param subOrderNum
     * @Des type = 2 //2代表解冻请求预授权小票图片 type = 3 //3代表支付请求预授权小票图片
     */
    private void goToGetPic(String subOrderNum, int type) {

        // Requests the receipt as text from the print endpoint for the given sub-order. type 3
        // means payment and type 2 means release, as set by the callers.
        String url = HttpPath.httpPath5() + "checkstand/v3/print";
        Map<String, String> params = new HashMap<String, String>();
        params.put("merchantNum", CacheInstance.getInstance().getMerchant_num());
        params.put("orderNum", subOrderNum);
        params.put("type", type + "");
        params.put("quickMark", "1");
        params.put("picturePrint", "1");
        params.put("machineType", "pos");
        if (HttpPath.isDebug) {
            Log.d("print:", url + params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<com.yl.shuazhanggui.json.PrintPictureResult>(this) {
            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
            }

            @Override
            public void onError(Response response, int code, String error, Exception e) {
            }

            @Override
            public void onSuccess(Response response, com.yl.shuazhanggui.json.PrintPictureResult printPictureResult) {
                // Only a SUCCESS code with result data prints anything; a failed or empty reply
                // prints nothing.
                if (printPictureResult != null && printPictureResult.getResultCode().equals("SUCCESS") && printPictureResult.getResultData()
                        != null) {
                    // 判断当前是否是A系列
                    String[] words_array = printPictureResult.getResultData().getPrintstr().replace("{split}", "").split("\r\n");
                    // The receipt text arrives as CRLF-separated lines; "{split}" markers are
                    // removed before splitting. The APOS test comes first, so a brand model
                    // containing "APOS" always prints through Syt.
                    if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance
                            .getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
                        Syt.goToPrintSYTData(ConfirmPaymentOrThawingActivity.this, words_array, new I9100Printer.PrintComlete() {
                            @Override
                            public void complete() {
                                // The first completion moves page from 0 to 1 and posts what 1,
                                // which asks about a second copy after one second.
                                page++;
                                if (page < 2) {
                                    Message msg = new Message();
                                    msg.obj = words_array;
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    } else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") ||
                            CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
                        // goToPrintV1Data increments page itself and shows its own second-copy
                        // dialog, so the check below, seeing page 2, sends nothing.
                        goToPrintV1Data(words_array);
                        page++;
                        if (page < 2) {
                            Message msg = new Message();
                            msg.obj = words_array;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                        N900Printer.print(ConfirmPaymentOrThawingActivity.this, words_array, printer, new N900Printer.PrintComlete() {
                            @Override
                            public void complete() {
                                page++;
                                if (page < 2) {
                                    Message msg = new Message();
                                    msg.obj = words_array;
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    } else if (CacheInstance.getmodel().equals("i9100")) {
                        I9100Printer.goToPrintN900Data(words_array, new I9100Printer.PrintComlete() {
                            @Override
                            public void complete() {
                                page++;
                                if (page < 2) {
                                    Message msg = new Message();
                                    msg.obj = words_array;
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    } else if (!CacheInstance.getmodel().equals("P2000L")) {
                        // Models that match no earlier branch print through FormatTextActivity,
                        // except P2000L, which prints nothing here.
                        FormatTextActivity.goToPrintBlueData(words_array, new I9100Printer.PrintComlete() {
                            @Override
                            public void complete() {
                                page++;
                                if (page < 2) {
                                    Message msg = new Message();
                                    msg.obj = words_array;
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * N900打印
     */
    private void goToPrintN900Data() {
        // Prints printPicture on a background thread, feeds one line, and then recycles the
        // bitmap, so calling this again without a new picture prints nothing.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    BToast.show("打印机不正常！");
                } else {
                    try {
                        printer.init();
                        if (printPicture != null) {
                            printer.print(0, printPicture, 60, TimeUnit.SECONDS);
                            printer.paperThrow(ThrowType.BY_LINE, 1);
                            if (printPicture != null && !printPicture.isRecycled()) {
                                printPicture.recycle();
                                printPicture = null;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * N900打印
     */
    private void goToPrintN900Data(final String[] words_array) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The toast is sent to the UI thread, because this check runs on the print thread.
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    // 子线程打印信息到主界面
                    ConfirmPaymentOrThawingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BToast.show("打印机不正常！");
                        }
                    });
                } else {
                    try {
                        /** 开始打印 */
                        List<Object> printLine = new ArrayList<>();
                        for (int j = 0; j < words_array.length; j++) {
                            if (words_array[j].startsWith("{qrcode}")) {
                                String qrCode = words_array[j];
                                //二维码
                                printLine.add(BarCodeGenerateUtils.generateQRCode(qrCode.replace("{qrcode}", "").trim()));
                                printLine.add("\n");
                            } else if (words_array[j].startsWith("{barcode}")) {
                                String barCode = words_array[j];
                                //条形码
                                printLine.add("\n");
                                printLine.add(BarCodeGenerateUtils.generateBarCode(barCode.replace("{barcode}", "").trim()));
                                printLine.add("\n");
                            } else if (words_array[j].startsWith("{enlarge}")) {
                                // Enlarged lines are wrapped in the same printer script header
                                // that goToPrintN900Data(String) uses, and later go through
                                // printByScript.
                                String enlarge = words_array[j];
                                //二倍大字体
                                printLine.add("{enlarge}!hz l\n !asc l\n!yspace 10\n*text l  " + enlarge.replace("{enlarge}", "").trim() + "\n");
                            } else {
                                //正常字符串
                                printLine.add(" " + words_array[j]);
                                // Unmarked lines get one leading space on this printer.
                                printLine.add("\n");
                            }
                        }
                        // Text runs are merged exactly as in goToPrintV1Data: neighbouring strings
                        // are joined, and bitmaps and enlarged lines stand alone.
                        List<Object> printBitmap = new ArrayList<>();
                        String str = "";
                        for (Object obj : printLine) {
                            if (obj instanceof Bitmap) {
                                printBitmap.add(str);
                                printBitmap.add(obj);
                                str = "";
                                continue;
                            }
                            if (((String) obj).startsWith("{enlarge}")) {
                                printBitmap.add(str);
                                printBitmap.add(obj);
                                str = "";
                                continue;
                            }
                            str += obj;
                        }
                        if (str.length() > 0) {
                            printBitmap.add(str);
                            str = "";
                        }
                        printer.init();
                        for (Object obj : printBitmap) {
                            if (obj instanceof Bitmap) {
                                // Bitmaps are printed at offset 65.
                                printer.print(65, (Bitmap) obj, 60, TimeUnit.SECONDS);
                            } else {
                                String txt = (String) obj;
                                if (txt.length() == 0) {
                                    continue;
                                }
                                if (txt.startsWith("{enlarge}")) {
                                    // The "{enlarge}" prefix is removed, and the script is encoded
                                    // as GBK; the printer is then re-initialised before the next
                                    // piece is printed.
                                    txt = txt.substring(9);
                                    printer.printByScript(PrintContext.defaultContext(), txt.getBytes("GBK"), 60, TimeUnit.SECONDS);
                                    printer.init();
                                } else {
                                    printer.print(txt, 60, TimeUnit.SECONDS);
                                }
                            }
                        }

                        printer.paperThrow(ThrowType.BY_LINE, 2);
                        // Same copy counting as the other paths: page 0 becomes 1 and what 1 posts
                        // the second-copy prompt.
                        page++;
                        if (page < 2) {
                            Message msg = new Message();
                            msg.obj = words_array;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * @param s
     * @param type 0 黑色 1灰色 2 蓝色 3红色
     * @Dec
     */
    private void PromptDialog(String s, final int type) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_prompt, null);
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(s);
        // type chooses the text colour: 0 keeps the layout colour, 1 is gray, 2 is blue and 3 is
        // red (sales_volume); other values also keep the layout colour.
        switch (type) {
            case 0:
                break;
            case 1:
                textView.setTextColor(getResources().getColor(R.color.tv_face_gray));
                break;
            case 2:
                textView.setTextColor(getResources().getColor(R.color.color_blue));
                break;
            case 3:
                textView.setTextColor(getResources().getColor(R.color.sales_volume));
                break;
        }
        double myWidth = getWindowManager().getDefaultDisplay().getWidth();
        layout.setMinimumWidth((int) (myWidth * 0.8));// 可调宽度
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();

        dialog.getWindow().setContentView(layout);// 自定义布局应该在这里添加，要在dialog.show()的后面

        // Unlike the one-argument version, this dialog never closes by itself; tapping it or
        // cancelling it both dismiss it and leave the screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                onBackPressed();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                onBackPressed();
            }
        });
    }

    /**
     * 收银台交易完成后返回数据，显示交易结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply without extras is ignored, and so is any result code other than RESULT_OK.
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (resultCode == Activity.RESULT_OK) {
            if (HttpPath.isDebug) {
                for (String key : bundle.keySet()) {
                    Log.d("Bundle Content", "Key=" + key + ", content=" + bundle.getString(key));
                }
            }
            String msg_tp = bundle.getString("msg_tp");
            String time_stamp = data.getStringExtra("time_stamp");
            // Only a reply whose msg_tp is "0210" fills the fields that getPreLicensingData
            // uploads and reports them; "交易成功" is shown for every OK result whatever its msg_tp.
            if (TextUtils.equals(msg_tp, "0210")) {
                Gson gson = new Gson();
                detail = bundle.getString("txndetail");
                TxndetailTResult txndetailTResult = gson.fromJson(bundle.getString("txndetail"), TxndetailTResult.class);
                amount_pos = txndetailTResult.getTransamount();
                // The reply's auth code is kept in traceNo and uploaded as out_transaction_id.
                traceNo = txndetailTResult.getAuthcode();
                cardNo = txndetailTResult.getPriaccount();
                // The channel is recorded as "N910" for every cashier reply, and is sent as
                // mch_type.
                card_passageway = "N910";
                getPreLicensingData(time_stamp);
            }
            PromptDialog("交易成功" , 1);
        }
    }

    /**
     * pos数据上传对方平台
     *
     * @param time
     * @Des
     */
    private void getPreLicensingData(String time) {
        //将长时间格式字符串转换为时间 yyyyMMddHHmmss
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            // The cashier time, in the form yyyyMMddHHmmss, is rewritten as yyyy-MM-dd HH:mm:ss;
            // if parsing fails, the field keeps its old value, which is "" at first.
            date = simpleDateFormat.parse(time);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ConfirmPaymentOrThawingActivity.this.time = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String url = HttpPath.httpPath3() + "unipay/synchronorder2?";
        Map<String, String> params = new HashMap<String, String>();
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());//商户id
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());//收银员
        params.put("consume_fee", amount_pos);//消费金额
        params.put("out_transaction_id", traceNo);
        params.put("out_trade_no", outOrderNo);
        // outOrderNo is cleared right after it is put into the request, so a repeated call sends
        // an empty out_trade_no.
        outOrderNo = "";
        params.put("trans_card_num", cardNo);//交易卡号
        params.put("trans_time", ConfirmPaymentOrThawingActivity.this.time);
        params.put("client_type", client_type);//2 预授权完成请求   3 预授权撤销
        params.put("refund_id", "");
        params.put("mch_type", card_passageway);
        // The raw txndetail JSON is sent Base64-encoded with DEFAULT flags, which inserts line
        // breaks into long output.
        params.put("message", Base64.encodeToString(detail.getBytes(), Base64.DEFAULT));//返回消息 Base64编码
        params.put("freezeVersion", "2");//预授权版本
        if (HttpPath.isDebug) {
            System.out.println("===" + url + params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<Result>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onError(Response response, int code, String error, Exception e) {

            }

            @Override
            public void onSuccess(Response response, Result result) {
                if (result.isSuccess()) {
                    // client_type chooses the toast; this activity only sets "2" and "3", and in
                    // every success case the activity then finishes.
                    switch (client_type) {
                        case "1":// 预授权成功
                            BToast.show("预授权成功");
                            break;
                        case "2":// 预授权完成请求成功
                            BToast.show("预授权完成请求成功");
                            break;
                        case "3":// 预授权撤销
                            BToast.show("预授权撤销成功");
                            break;
                        case "4":// 预授权完成撤销
                            BToast.show("预授权完成撤销成功");
                            break;
                    }
                    BaseActivity.finishcalled = true;
                    ConfirmPaymentOrThawingActivity.this.finish();
                } else {
                    // On a reported failure the server message is shown and the activity stays
                    // open.
                    BToast.show(result.getResult_msg());
                }
            }
        });
    }

}
