/*
 * Shows the outcome of a payment-code transaction and prints its receipt. onCreate reads the
 * scanned code and amount, then posts a create-and-pay request. A success result fills the success
 * panel, speaks the amount and fetches receipt text. A PAYING result starts a 5-second Timer whose
 * messages reach the main-thread handler, which repeats the order query until success or a
 * 30-second timeout. goToGetPic splits the receipt text into lines and sends them to a printer
 * path chosen by the model strings from CacheInstance, and the shared page counter allows at most
 * two copies, with a dialog before the second. onPause drops queued handler messages and the open
 * dialog, and onBackPressed closes the wait dialog and stops polling.
 */
package com.yl.shuazhanggui.activity.homePage.sweepCollectMoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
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
import com.yl.shuazhanggui.activity.InputAmountActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.json.PayResult;
import com.yl.shuazhanggui.json.PrintPictureResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.CustomToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.mytools.BaiDuSpeechSynthesizer;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.DateFormat;
import com.yl.shuazhanggui.n900.N900Printer;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// **********************************SweepQrCodeEndActivity扫码结束页面****************************************
public class SweepQrCodeEndActivity extends BaseActivity implements View.OnClickListener {
    private Button button_back;//返回
    private ScrollView successful;//成功收款
    private TextView transaction_amount;//交易金额
    private TextView order_no;//订单号
    private TextView cashier;//收银员
    private TextView time_payment;//支付时间
    private Button continue_payment;//继续收款
    private Button view_order;//查看订单
    private ScrollView failure;//失败收款
    private Button continue_payment2;//继续收款
    //扫码支付状态页面查询数据时的计时器
    private Timer timer;
    private TimerTask timerTask;
    //扫码订单状态查询失败时，此值参与判断是否提示用户已超时
    private long waiting_time = 0;
    /**
     * Shared helper from OkHttpHelper.getInstance(); onDestroy clears only this reference, and
     * every request in this class goes through it.
     */
    private OkHttpHelper mHttpHelper;
    /**
     * The scanned payment code, taken from the "codedContent" extra; together with total_fee it
     * must be non-empty before onCreate sends any request.
     */
    private String pay_code;//支付码
    private String total_fee;//支付金额（元）
    /**
     * The order key for the status query. It is set from the PAYING response before polling starts
     * and replaced by the trace number of a successful response.
     */
    private String trace_num;//交易单号
    /**
     * transType, Dynamic_type and trans_amount are only read, as text, when the receipt strings in
     * the goToPrint…(PayResult) methods are built.
     */
    private String transType;
    private String Dynamic_type;
    private String trans_amount;
    /**
     * Obtained in onCreate only when the model is N910 or N900; printer is taken from it and used
     * by every N900 print path, always on a background thread.
     */
    private N900Device n900Device;
    private Printer printer;
    /**
     * Built anew on every onResume, for the four brand models checked there when Syt.hasSYT is
     * false; the A8 print paths use it.
     */
    private PrinterImpl printer2;//A8打印

    /**
     * One Intent is reused by onClick and countDownTimer. Each use sets the target class and its
     * extra, then starts the activity.
     */
    private Intent intent = new Intent();
    /**
     * True between onResume and onPause, so the second-copy prompt that the handler triggers is
     * never shown while the page is in the background or finishing.
     */
    private boolean isJumpAlertDialog = true;//控制此页面是否可以弹出对话框
    /**
     * Bound to the main looper so that timer ticks and printer callbacks, which run on other
     * threads, do their network and view work on the UI thread. what 1 runs one status query; what
     * 2 asks about a second copy. Exceptions are caught and toasted, so one failed tick does not
     * end the activity.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    getQueryStatusData();
                }else if(msg.what==2){
                    // msg.obj is cast to String[]: the receipt lines that goToGetPic callbacks and
                    // goToPrintN900Data(String[]) post after printing the first copy.
                    String[] words=(String[])msg.obj;
                    jumpIsPrintAnotherOneOrNot(words);
                }
            } catch (Exception e) {
                Toast.makeText(SweepQrCodeEndActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    };
    /**
     * Created in onCreate only when the stored sound_options value is empty; each speak call, and
     * the stop in onDestroy, repeats that same check before use.
     */
    private BaiDuSpeechSynthesizer speechSynthesizer;
    private Dialog alertDialog = null;
    /**
     * Created lazily by getHintDialog and reused, so every show and dismiss acts on one instance.
     */
    HintDialog hintDialog = null;//加载等待框
    //记录发送请求的到系统时间
    private long sendDelayedBegin = 0;
    private long sendDelayedEnd = 0;
    private long delayedTimes = 0;//时延
    private Bitmap printPicture;//小票图片
    private long TOTAL_TIME = 5000;
    private long ONECE_TIME = 1000;
    /**
     * After TOTAL_TIME (5000 ms), with ticks every ONECE_TIME (1000 ms) that do nothing, onFinish
     * opens the amount-input screen with payment_method 0 and then finishes this one through
     * onBackPressed.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME,ONECE_TIME) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            intent.setClass(SweepQrCodeEndActivity.this, InputAmountActivity.class);
            intent.putExtra("payment_method", 0);//支付方式：微信、支付宝
            startActivity(intent);
            onBackPressed();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivables_success);

        mHttpHelper = OkHttpHelper.getInstance();
        // The amount arrives as a string in yuan and is sent unchanged as total_fee in the
        // create-and-pay request.
        pay_code = getIntent().getStringExtra("codedContent");
        total_fee = getIntent().getStringExtra("total_fee");
        // Start of the 30-second limit that getQueryStatusData checks when a query returns no
        // success or fails.
        waiting_time = System.currentTimeMillis();//开始计时
        // Views must be bound before getCreateAndPayData, because its callbacks change the
        // visibility and text of the panels.
        initView();
        // An empty stored sound_options value means voice prompts are on; the other speak and stop
        // calls use the same test.
        if (CacheInstance.getInstance().getStoredData(this, "sound_options").isEmpty()) {
            speechSynthesizer = BaiDuSpeechSynthesizer.getinstance(this);
        }
        // Only N910 and N900 models get a device printer here. The SUNMI brand models without SYT
        // instead start and bind the service selected by package and action, through connService,
        // which goToPrintV1Data and goToPrintQueryV1Data use through woyouService.
        if (CacheInstance.getmodel().equals("N910")||CacheInstance.getmodel().equals("N900")) {//新大陆N900打印机
            n900Device = N900Device.getInstance(this);
            printer = n900Device.getPrinter();
        } else if (CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) {//商米v1
            if (!Syt.hasSYT) {
                Intent intent = new Intent();
                intent.setPackage("woyou.aidlservice.jiuiv5");
                intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
                startService(intent);
                bindService(intent, connService, Context.BIND_AUTO_CREATE);
            }
        }
        // Without a code or an amount no request is sent, and the page stays with both result
        // panels hidden.
        if (!TextUtils.isEmpty(pay_code) && !TextUtils.isEmpty(total_fee)) {
            getCreateAndPayData();
        }
    }
    /**
     * Both result panels start hidden; the response to create-and-pay or to the status query
     * decides which one becomes visible.
     */
    private void initView() {
        button_back = findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        successful = findViewById(R.id.successful);
        successful.setVisibility(View.GONE);
        transaction_amount = findViewById(R.id.transaction_amount);
        order_no = findViewById(R.id.order_no);
        order_no.setText(trace_num);
        cashier = findViewById(R.id.cashier);
        time_payment = findViewById(R.id.time_payment);

        continue_payment = findViewById(R.id.continue_payment);
        continue_payment.setOnClickListener(this);
        view_order = findViewById(R.id.view_order);
        view_order.setOnClickListener(this);

        failure = findViewById(R.id.failure);
        failure.setVisibility(View.GONE);
        continue_payment2 = findViewById(R.id.continue_payment2);
        continue_payment2.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.continue_payment:
                intent.setClass(SweepQrCodeEndActivity.this, InputAmountActivity.class);
                intent.putExtra("payment_method", 0);//支付方式：微信、支付宝
                startActivity(intent);
                onBackPressed();
                break;
            case R.id.continue_payment2:
                intent.setClass(SweepQrCodeEndActivity.this, InputAmountActivity.class);
                intent.putExtra("payment_method", 0);//支付方式：微信、支付宝
                startActivity(intent);
                onBackPressed();
                break;
            case R.id.view_order:
                intent.setClass(SweepQrCodeEndActivity.this, MainActivity.class);
                intent.putExtra("bill", 1);
                startActivity(intent);
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        ShutHintDialog();
        stopTimer();
        super.onBackPressed();
    }
    /**
     * Asks, in a dialog that cannot be cancelled, for the first receipt to be torn off. Confirm
     * reprints the same lines through the printer matching the model: first i9100, then any brand
     * containing "APOS" or equal to "SUNMI-NO", then N900/N910, otherwise FormatTextActivity. The
     * null completion argument means the reprint posts no further message and leaves page
     * unchanged, so this route adds exactly one copy.
     */
    private void jumpIsPrintAnotherOneOrNot(final String[] words) {
        try {
            // Skipped while paused or finishing, because showing a dialog then belongs to a window
            // that is not in front.
            if (isJumpAlertDialog && !isFinishing()) {
                alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (CacheInstance.getmodel().equals("i9100")) {
                                    I9100Printer.goToPrintN900Data(words, null);
                                } else if (CacheInstance.getBrandModel().indexOf("APOS") >= 0 || CacheInstance.getBrandModel().equals("SUNMI-NO")) {//升腾楚雄商米打印
                                    Syt.goToPrintSYTData(SweepQrCodeEndActivity.this, words, null);
                                } else if (CacheInstance.getmodel().equals("N900")||CacheInstance.getmodel().equals("N910")) {
                                    N900Printer.print(SweepQrCodeEndActivity.this,words, printer, null);
                                }
                                else {
                                    FormatTextActivity.goToPrintBlueData(words, null);
                                }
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
        } catch (Exception e) {
            Toast.makeText(SweepQrCodeEndActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // 开始定时器
    public void startTimer() {
        if (timer == null) {
            timer = new Timer(true);
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);// 发送消息
                }
            };
        }
        if (timer != null && timerTask != null)
            timer.schedule(timerTask, 0, 5 * 1000);
    }
    // 停止定时器
    private void stopTimer() {
        // cancel discards future runs, and clearing the field lets the next startTimer create a
        // new Timer. Messages already posted to the handler are not affected here.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    //创建并付款（付款码支付二维码支付）
    private void getCreateAndPayData() {
        StartHintDialog();
        // The URL ends in "?"; the parameters are passed to post separately as a map.
        String url = HttpPath.httpPath() + "?";
        Map<String, String> params = new HashMap<String, String>();
        params.put("service", "unipay.acquire.createandpay");
        params.put("total_fee", total_fee);//交易金额，单位元
        params.put("dynamic_id", pay_code);//扫一扫付款码
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());//商户号
        params.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));//设备唯一标识
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());//收银员号
        // check_code is always sent as an empty string.
        params.put("check_code", "");//校验码
        params.put("client_type", CacheInstance.getInstance().getClient_type());
        if (HttpPath.isDebug) {
            System.out.println("===" + url + params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<PayResult>(this) {

            @Override
            public void onSuccess(Response response, PayResult payResult) {
                // Each result code is compared only after a null check. UNKNOWN, PAYING and FAIL
                // are tested before isSuccess(), so a PAYING response always leads to polling and
                // never to the success branch.
                if (payResult.getResult_code() != null && payResult.getResult_code().equals("UNKNOWN")) {//未知，弹出错误提示框
                    ShutHintDialog();
                    failure.setVisibility(View.VISIBLE);
                    if (CacheInstance.getInstance().getStoredData(SweepQrCodeEndActivity.this, "sound_options").isEmpty()) {
                        speechSynthesizer.speak("收款失败");
                    }
                    alertDialog(payResult.getResult_msg());
                } else if (payResult.getResult_code() != null && payResult.getResult_code().equals("PAYING")) {//支付中，定时查询订单状态
                    // trace_num must be set before startTimer, because the first tick fires with
                    // no delay and queries by trace_num.
                    trace_num = payResult.getTrace_num();
                    startTimer();
                } else if (payResult.getResult_code() != null && payResult.getResult_code().equals("FAIL")) {//失败
                    ShutHintDialog();
                    failure.setVisibility(View.VISIBLE);
                    if (CacheInstance.getInstance().getStoredData(SweepQrCodeEndActivity.this, "sound_options").isEmpty()) {
                        speechSynthesizer.speak("收款失败");
                    }
                    alertDialog(payResult.getResult_msg());
                } else if (payResult.isSuccess()) {//付款成功
                    ShutHintDialog();
                    // The success panel is filled from the response (amount with a ￥ prefix, trace
                    // number, transaction time) and from the stored cashier number, not from the
                    // values sent in the request.
                    successful.setVisibility(View.VISIBLE);
                    trace_num = payResult.getTrace_num();
                    transaction_amount.setText("￥" + payResult.getTotal_fee());
                    order_no.setText(payResult.getTrace_num());
                    cashier.setText(CacheInstance.getInstance().getCashier_num());
                    time_payment.setText(payResult.getTrans_time());
                    if (CacheInstance.getInstance().getStoredData(SweepQrCodeEndActivity.this, "sound_options").isEmpty()) {
                        speechSynthesizer.speak("收款" + payResult.getTotal_fee() + "元成功");
                    }
                    // The receipt is printed from the text the server builds for this trace
                    // number, not from local fields.
                    goToGetPic(payResult.getTrace_num());
                } else {
                    ShutHintDialog();
                    failure.setVisibility(View.VISIBLE);
                    if (CacheInstance.getInstance().getStoredData(SweepQrCodeEndActivity.this, "sound_options").isEmpty()) {
                        speechSynthesizer.speak("收款失败");
                    }
                    alertDialog(payResult.getResult_msg());
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                // On an HTTP error or a transport failure the wait dialog closes and the message is
                // shown; neither panel is shown and no polling starts.
                ShutHintDialog();
                alertDialog(msg);
            }

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
                alertDialog("服务端连接异常！");
            }

        });
    }

    /**
     * One-button message dialog that cannot be cancelled. It replaces the alertDialog field, so
     * onPause dismisses only the most recently created dialog.
     */
    private void alertDialog(String message) {
        if (!isFinishing()) {
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        }
    }

    /**
     * Counts printed receipt copies for this screen. Every print path increments it after a copy
     * and offers another only while it is below 2. Example: the first copy makes it 1, so the
     * prompt appears; the copy printed from the prompt makes it 2, so no further prompt appears.
     * It is never reset here.
     */
    int page = 0;

    /**
     * Each line is read by its prefix marker: {qrcode} adds a QR code of the rest, {barcode} adds
     * a barcode between blank lines, {enlarge} uses addText2, and any other line is plain text
     * plus a newline. Example: "{qrcode} 12345" loses the marker, and " 12345".trim() gives
     * "12345". replace removes every occurrence of the marker, not only the prefix.
     */
    private void goToPrintA8Data(final String[] words) {
        try {
            for (int i = 0; i < words.length; i++) {
                if (words[i].startsWith("{qrcode}")) {
                    String qrContent = words[i].replace("{qrcode}", "").trim();
                    printer2.addQR(qrContent);
                    printer2.addText("\n");
                } else if (words[i].startsWith("{barcode}")) {
                    String barContent = words[i].replace("{barcode}", "").trim();
                    printer2.addText("\n");
                    printer2.addBR(barContent);
                    printer2.addText("\n");
                } else if(words[i].startsWith("{enlarge}")){//放大字体打印
                    String strTxt=words[i].replace("{enlarge}", "").trim();
                    printer2.addText2(strTxt+"\n");
                }else {
                    printer2.addText(words[i]);
                    printer2.addText("\n");
                }
            }
            // Output starts only after all content is queued; feedLine then advances the paper.
            printer2.start();
            printer2.feedLine();
            //判断是否打印第二张小票
            page++;
            if (page < 2) {
                alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Recursion prints the same lines again; page is now 2, so that
                                // run shows no further prompt.
                                goToPrintA8Data(words);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two passes. The first turns each line into strings and Bitmaps, generating the QR codes and
     * barcodes. The second joins consecutive plain strings into one chunk and flushes it before
     * each Bitmap or {enlarge} chunk, keeping the order. Example: ["a","{enlarge}T","{qrcode}x"]
     * gives ["a","\n","{enlarge}T\n",bmp,"\n"], then ["a\n","{enlarge}T\n","",bmp,"\n"].
     */
    private void goToPrintV1Data(final String[] words) {
        try {
            // The printer state is reset before any text or bitmap is sent for this copy.
            woyouService.printerInit(mCallback);
            ArrayList<Object> printData = new ArrayList<>();
            for (int i = 0; i < words.length; i++) {
                if (words[i].startsWith("{qrcode}")) {
                    String qrContent = words[i].replace("{qrcode}", "").trim();
                    printData.add(BarCodeGenerateUtils.generateQRCode(qrContent));
                    printData.add("\n");
                } else if (words[i].startsWith("{barcode}")) {
                    String barContent = words[i].replace("{barcode}", "").trim();
                    printData.add("\n");
                    printData.add(BarCodeGenerateUtils.generateBarCode(barContent));
                    printData.add("\n");
                } else if(words[i].startsWith("{enlarge}")){//放大字体打印
                    String strTxt=words[i].replace("{enlarge}", "").trim();
                    // The marker is put back after trimming so the merge pass can still pick out
                    // enlarged lines and keep them as separate chunks.
                    String content="{enlarge}"+strTxt+"\n";
                    printData.add(content);
                } else {
                    printData.add(words[i]);
                    printData.add("\n");
                }
            }
            ArrayList<Object> objects = new ArrayList<>();
            String content="";
            for (Object obj : printData) {
                if (obj instanceof Bitmap) {
                    objects.add(content);
                    objects.add(obj);
                    content="";
                } else {
                    String str=(String)obj;
                    if(str.startsWith("{enlarge}")) {
                        objects.add(content);
                        objects.add(obj);
                        content="";
                    }
                    else
                        content += obj;//累加文本
                }
            }
            // Holds the text that follows the last Bitmap or enlarged chunk; without this step the
            // end of the receipt would be dropped.
            if (content.length() > 0){
                objects.add(content);
            }

            for (Object obj : objects) {
                if (obj instanceof Bitmap) {
                    woyouService.printBitmap((Bitmap) obj, mCallback);
                } else {
                    String content_ = (String) obj;
                    // Empty chunks appear when a Bitmap or enlarged line comes first or directly
                    // after another one, because the current chunk is flushed even when it is
                    // empty.
                    if (content_.length() == 0) {
                        continue;//不打印空串
                    }
                    if(content_.startsWith("{enlarge}")){
                        // 9 is the length of "{enlarge}", so only the text after the marker is
                        // printed.
                        content_=content_.substring(9);
                        // 40 / 1.25f gives 32 for enlarged text. The size is set again to 24 for
                        // every normal chunk, so the larger size never carries over to the next
                        // chunk.
                        woyouService.setFontSize(40/1.25f, mCallback);
                        woyouService.printText(content_, mCallback);
                    }else {
                        woyouService.setFontSize(24, mCallback);
                        woyouService.printText(content_, mCallback);
                    }
                }
            }
            // Four blank lines are fed after the content.
            woyouService.lineWrap(4, mCallback);
            //判断是否打印第二张小票
            page++;
            if (page < 2) {
                alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goToPrintV1Data(words);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread because each printer call can block for up to 60 seconds. It stops with
     * a message if the status is not NORMAL. It prints a scripted title, a logo at offset 160 for
     * either of the two Dynamic_type strings it checks, the header and amount block, a QR code of
     * the trace number when print_qrcode_options is empty, then the cashier block, and feeds two
     * lines.
     */
    private void goToPrintN900Data(final PayResult payResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    showMessage("打印失败！打印机状态不正常", Toast.LENGTH_LONG);
                    return;
                }
                try {
                    showMessage("打印中......", Toast.LENGTH_SHORT);
                    String[] str = new String[2];
                    str[0] = "门店名称:" + CacheInstance.getInstance().getMerchant_name() + "\n订单类型:" + transType
                            + "\n支付方式:" + Dynamic_type + "\n交易时间:" + payResult.getTrans_time()
                            + "\n=============================\n订单号:" + payResult.getTrace_num()
                            + "\n-----------------------------\n应收金额(元):" + trans_amount
                            + "\n实收金额(元):" + payResult.getTotal_fee()
                            + "\n=============================";
                    str[1] = "=============================\n收银员:" + CacheInstance.getInstance().getCashier_num() + "\n门店编号:"
                            + CacheInstance.getInstance().getMerchant_num() + "\n打印时间:"
                            + DateFormat.getFakeStringDate() + "\n";
                    printer.init();
                    //设置汉字格式，然后打印汉字，
                    //设置英文字符格式，然后打印汉字，
                    //定义Y轴间距
                    //打印flash区域内容数据…
                    String pirntString = "!hz l\n !asc l\n!yspace 10\n*text l      支付签购单\n";
                    // The script holds Chinese title text, so it is encoded as GBK bytes before it
                    // is sent.
                    printer.printByScript(PrintContext.defaultContext(), pirntString.getBytes("GBK"), 60, TimeUnit.SECONDS);

                    if("微信".equals(Dynamic_type)){
                        printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_wei), 60, TimeUnit.SECONDS);
                    }else if("支付宝".equals(Dynamic_type)){
                        printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_zhi), 60, TimeUnit.SECONDS);
                    }
                    // Word stock switches to 24 pixels after the title and logo, so the text
                    // blocks after it use that size.
                    printer.setWordStock(WordStockType.PIX_24);//修改打印字体格式

                    printer.print(str[0], 60, TimeUnit.SECONDS);
                    //二维码打印管理
                    if (CacheInstance.getInstance().getStoredData(SweepQrCodeEndActivity.this, "print_qrcode_options").isEmpty()) {
                        // An empty stored print_qrcode_options value turns the QR code on, the
                        // same way empty sound_options turns voice on.
                        printer.print(60, BarCodeGenerateUtils.generateQRCode(payResult.getTrace_num()), 60, TimeUnit.SECONDS);
                    }
                    printer.print(str[1], 60, TimeUnit.SECONDS);

                    //走纸2行（不打印数据）
                    printer.paperThrow(ThrowType.BY_LINE, 2);

                    Message msg = new Message();
                    msg.obj = payResult;
                    msg.what = 2;
                    handler.sendMessage(msg);// 发送消息
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("打印字符串异常：" + e, Toast.LENGTH_LONG);
                }
            }
        }).start();//整个流程放在一块打印小票为一张
    }

    /**
     * Builds the merchant stub and the cardholder stub as text and joins them into one string, so
     * both print as one job with no prompt between them. The content is wrapped by
     * PrintUtils.setStringContent under the "spos" key and sent to UMPay with font file
     * simsun.ttc, line spacing 4 and gray level 0. The callbacks only log their event names.
     */
    private void goToPrintP2000LData(PayResult payResult) {
        //商户存根（一）持卡人存根（二）
        //商户存根
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String shang = Dynamic_type + "支付签购单(商户存根)\n商户名称:" + payResult.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance().getMerchant_num()
                + "\n终端编号:" + CacheInstance.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance().getCashier_num() + "\n订单编号:" + payResult.getTrace_num()
                + "\n交易类型:" + transType + "\n支付卡号:" + payResult.getTrans_card_num() + "\n日期时间:" + payResult.getTrans_time() + "\n应收金额(元):" + trans_amount
                + "\n实收金额(元):" + payResult.getTotal_fee()+ "\n付款人签名：\n\n\n-------------------------\n本人确认以上交易,同意将其计入本卡账户\n\n\n\n\n";
        //持卡人存根
        String chi = Dynamic_type + "支付签购单(持卡人存根) 请妥善保管\n请使用" + Dynamic_type + "扫码:\n商户名称:" + payResult.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance().getMerchant_num()
                + "\n终端编号:" + CacheInstance.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance().getCashier_num() + "\n订单编号:" + payResult.getTrace_num()
                + "\n交易类型:" + transType + "\n支付卡号:" + payResult.getTrans_card_num() + "\n日期时间:" + payResult.getTrans_time() + "\n应收金额(元):" + trans_amount
                + "\n实收金额(元):" + payResult.getTotal_fee() + "\n\n\n\n\n";
        try {
            jsonArray.put(PrintUtils.setStringContent(shang + chi, 1, 2));
            jsonObject.put("spos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrintInfo printInfo = new PrintInfo();
        printInfo.imagePath = null;    //图片路径
        printInfo.fontType = "simsun.ttc";     //字体文件路径
        printInfo.lineSpace = 4;     //行间距
        printInfo.printGary = 0;      //灰度

        UMPay.getInstance().print(jsonObject.toString(), printInfo, new BasePrintCallback() {
            @Override
            public void onReBind(int ret, String what) {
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
            public void onError(int ret, String msg) {
                System.out.println("onError");
            }
        });
    }
    //订单查询接口（传参交易单号）
    private void getQueryStatusData() {
        try {
            String url = HttpPath.httpPath() + "?";
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "unipay.acquire.query");
            params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());//商户号
            params.put("trace_num", trace_num);
            params.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));//设备唯一标识

            mHttpHelper.post(url, params, new FBSimpleCallBack<PayResult>(this) {
                @Override
                public void onSuccess(Response response, PayResult payResult) {
                    if (payResult != null && payResult.isSuccess()) {
                        // The timer stops first so no later tick queries an order that is already
                        // finished.
                        stopTimer();
                        ShutHintDialog();
                        successful.setVisibility(View.VISIBLE);
                        trace_num = payResult.getTrace_num();
                        transaction_amount.setText("￥" + payResult.getTotal_fee());
                        order_no.setText(payResult.getTrace_num());
                        cashier.setText(CacheInstance.getInstance().getCashier_num());
                        time_payment.setText(payResult.getTrans_time());
                        if (CacheInstance.getInstance().getStoredData(SweepQrCodeEndActivity.this, "sound_options").isEmpty()) {
                            speechSynthesizer.speak("收款" + payResult.getTotal_fee() + "元成功");
                        }
                        goToGetPic(payResult.getTrace_num());
                    } else {
                        if (waiting_time != 0 && (System.currentTimeMillis() - waiting_time) / 1000 > 30) {
                            BToast.show("已超时！");
                            SweepQrCodeEndActivity.this.onBackPressed();
                        }
                    }
                }
                @Override
                public void onError(Response response, int errorCode, String msg, Exception e) {
                    // An HTTP error shows its message for 1000 ms; errors and failures end the wait
                    // by the same 30-second limit as unpaid replies.
                    CustomToast.showToast(SweepQrCodeEndActivity.this, msg, 1000);
                    if (waiting_time != 0 && (System.currentTimeMillis() - waiting_time) / 1000 > 30) {
                        BToast.show("已超时！");
                        SweepQrCodeEndActivity.this.onBackPressed();
                    }
                }
                @Override
                public void onRequestBefore(Request request) {
                }
                @Override
                public void onFail(Request request, IOException e) {
                    if (waiting_time != 0 && (System.currentTimeMillis() - waiting_time) / 1000 > 30) {
                        BToast.show("已超时！");
                        SweepQrCodeEndActivity.this.onBackPressed();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//订单查询方法结束

    /**
     * Prints the merchant stub at once through printer2.startPrint, then shows the tear-off
     * dialog; confirm builds and prints the cardholder stub. The page counter is not used, so the
     * dialog appears on every call.
     */
    private void goToPrintQueryA8Data(PayResult payResult) {
        //商户存根（一）持卡人存根（二）
        //商户存根
        String shang = Dynamic_type + "支付签购单(商户存根)\n商户名称:" + payResult.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance().getMerchant_num()
                + "\n终端编号:" + CacheInstance.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance().getCashier_num() + "\n订单编号:" + payResult.getTrace_num()
                + "\n交易类型:" + transType + "\n支付卡号:" + payResult.getTrans_card_num() + "\n日期时间:" + payResult.getTrans_time() + "\n应收金额(元):" + trans_amount
                + "\n实收金额(元):" + payResult.getTotal_fee()
                + "\n付款人签名：\n\n\n-------------------------\n本人确认以上交易,同意将其计入本卡账户\n\n\n-------------------------\n\n\n\n\n";
        //先打印商户存根
        printer2.startPrint(shang);
        alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //持卡人存根
                String chi = Dynamic_type + "支付签购单(持卡人存根) 请妥善保管\n请使用" + Dynamic_type + "扫码:\n商户名称:" + payResult.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance().getMerchant_num()
                        + "\n终端编号:" + CacheInstance.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance().getCashier_num() + "\n订单编号:" + payResult.getTrace_num()
                        + "\n交易类型:" + transType + "\n支付卡号:" + payResult.getTrans_card_num() + "\n日期时间:" + payResult.getTrans_time() + "\n应收金额(元):" + trans_amount
                        + "\n实收金额(元):" + payResult.getTotal_fee() + "\n\n\n\n\n";
                printer2.startPrint(chi);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Sends the merchant stub line by line through woyouService, feeds three lines and shows the
     * tear-off dialog; confirm sends the cardholder stub the same way. RemoteException from the
     * service calls is caught and logged on both paths.
     */
    private void goToPrintQueryV1Data(final PayResult payResult) {
        try {
            woyouService.printerInit(mCallback);
            //商户存根（一）持卡人存根（二）
            //商户存根
            woyouService.printText(Dynamic_type + "支付签购单(商户存根)\n", mCallback);
            woyouService.printText("商户名称:" + payResult.getMerchant_name(), mCallback);
            woyouService.printText("\n商户编号:" + CacheInstance.getInstance().getMerchant_num(), mCallback);
            woyouService.printText("\n终端编号:" + CacheInstance.getImieNumber(), mCallback);
            woyouService.printText("\n操作员号:" + CacheInstance.getInstance().getCashier_num(), mCallback);
            woyouService.printText("\n订单编号:" + payResult.getTrace_num(), mCallback);
            woyouService.printText("\n交易类型:" + transType, mCallback);
            woyouService.printText("\n支付卡号:" + payResult.getTrans_card_num(), mCallback);
            woyouService.printText("\n日期时间:" + payResult.getTrans_time(), mCallback);
            woyouService.printText("\n应收金额(元):" + trans_amount, mCallback);
            woyouService.printText("\n实收金额(元):" + payResult.getTotal_fee(), mCallback);
            woyouService.printText("\n付款人签名：\n\n\n-------------------------\n本人确认以上交易,同意将其计入本卡账户-------------------------\n\n\n", mCallback);
            woyouService.lineWrap(3, mCallback);
            //先打印商户存根
            alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle("打印小票").setMessage("请撕下小票，按确定键打印第二张")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        //持卡人存根
                        woyouService.printText(Dynamic_type + "支付签购单(持卡人存根) 请妥善保管\n", mCallback);
                        woyouService.printText("请使用" + Dynamic_type + "扫码:", mCallback);
                        woyouService.printText("\n商户名称:" + payResult.getMerchant_name(), mCallback);
                        woyouService.printText("\n商户编号:" + CacheInstance.getInstance().getMerchant_num(), mCallback);
                        woyouService.printText("\n终端编号:" + CacheInstance.getImieNumber(), mCallback);
                        woyouService.printText("\n操作员号:" + CacheInstance.getInstance().getCashier_num(), mCallback);
                        woyouService.printText("\n订单编号:" + payResult.getTrace_num(), mCallback);
                        woyouService.printText("\n交易类型:" + transType, mCallback);
                        woyouService.printText("\n支付卡号:" + payResult.getTrans_card_num(), mCallback);
                        woyouService.printText("\n日期时间:" + payResult.getTrans_time(), mCallback);
                        woyouService.printText("\n应收金额(元):" + trans_amount, mCallback);
                        woyouService.printText("\n实收金额(元):" + payResult.getTotal_fee(), mCallback);
                        woyouService.lineWrap(3, mCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            }).create();
            alertDialog.show();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the same layout as goToPrintN900Data(PayResult), with the same 60-second timeouts and
     * the same status check, on its own background thread.
     */
    private void goToPrintQueryN900Data(final PayResult payResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    showMessage("打印失败！打印机状态不正常", Toast.LENGTH_LONG);
                    return;
                }
                try {
                    showMessage("打印中......", Toast.LENGTH_SHORT);
                    String[] str = new String[2];
                    str[0] = "门店名称:" + CacheInstance.getInstance().getMerchant_name() + "\n订单类型:" + transType
                            + "\n支付方式:" + Dynamic_type + "\n交易时间:" + payResult.getTrans_time()
                            + "\n=============================\n订单号:" + payResult.getTrace_num()
                            + "\n-----------------------------\n应收金额(元):" + trans_amount
                            + "\n实收金额(元):" + payResult.getTotal_fee()
                            + "\n=============================";
                    str[1] = "=============================\n收银员:" + CacheInstance.getInstance().getCashier_num() + "\n门店编号:"
                            + CacheInstance.getInstance().getMerchant_num() + "\n打印时间:"
                            + DateFormat.getFakeStringDate() + "\n";
                    printer.init();
                    //设置汉字格式，然后打印汉字，
                    //设置英文字符格式，然后打印汉字，
                    //定义Y轴间距
                    //打印flash区域内容数据…
                    String pirntString = "!hz l\n !asc l\n!yspace 10\n*text l      支付签购单\n";

                    printer.printByScript(PrintContext.defaultContext(), pirntString.getBytes("GBK"), 60, TimeUnit.SECONDS);
                    if("微信".equals(Dynamic_type)){
                        printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_wei), 60, TimeUnit.SECONDS);
                    }else if("支付宝".equals(Dynamic_type)){
                        printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_zhi), 60, TimeUnit.SECONDS);
                    }
                    printer.setWordStock(WordStockType.PIX_24);//修改打印字体格式

                    printer.print(str[0], 60, TimeUnit.SECONDS);
                    //二维码打印管理
                    if (CacheInstance.getInstance().getStoredData(SweepQrCodeEndActivity.this, "print_qrcode_options").isEmpty()) {
                        printer.print(60, BarCodeGenerateUtils.generateQRCode(payResult.getTrace_num()), 60, TimeUnit.SECONDS);
                    }
                    printer.print(str[1], 60, TimeUnit.SECONDS);

                    //走纸2行（不打印数据）
                    printer.paperThrow(ThrowType.BY_LINE, 2);

                    Message msg = new Message();
                    msg.obj = payResult;
                    msg.what = 2;
                    handler.sendMessage(msg);// 发送消息
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("打印字符串异常：" + e, Toast.LENGTH_LONG);
                }
            }
        }).start();//整个流程放在一块打印小票为一张
    }

    /**
     * Same single combined job as goToPrintP2000LData; the only difference is an extra dashed line
     * and blank lines at the end of the merchant stub.
     */
    private void goToPrintQueryP2000LData(PayResult payResult) {
        //商户存根（一）持卡人存根（二）
        //商户存根
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String shang = Dynamic_type + "支付签购单(商户存根)\n商户名称:" + payResult.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance().getMerchant_num()
                + "\n终端编号:" + CacheInstance.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance().getCashier_num() + "\n订单编号:" + payResult.getTrace_num()
                + "\n交易类型:" + transType + "\n支付卡号:" + payResult.getTrans_card_num() + "\n日期时间:" + payResult.getTrans_time() + "\n应收金额(元):" + trans_amount
                + "\n实收金额(元):" + payResult.getTotal_fee()+ "\n付款人签名：\n\n\n-------------------------\n本人确认以上交易,同意将其计入本卡账户\n\n\n-------------------------\n\n\n\n\n";
        //持卡人存根
        String chi = Dynamic_type + "支付签购单(持卡人存根) 请妥善保管\n请使用" + Dynamic_type + "扫码:\n商户名称:" + payResult.getMerchant_name() + "\n商户编号:" + CacheInstance.getInstance().getMerchant_num()
                + "\n终端编号:" + CacheInstance.getImieNumber() + "\n操作员号:" + CacheInstance.getInstance().getCashier_num() + "\n订单编号:" + payResult.getTrace_num()
                + "\n交易类型:" + transType + "\n支付卡号:" + payResult.getTrans_card_num() + "\n日期时间:" + payResult.getTrans_time() + "\n应收金额(元):" + trans_amount
                + "\n实收金额(元):" + payResult.getTotal_fee() + "\n\n\n\n\n";
        try {
            jsonArray.put(PrintUtils.setStringContent(shang + chi, 1, 2));
            jsonObject.put("spos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrintInfo printInfo = new PrintInfo();
        printInfo.imagePath = null;    //图片路径
        printInfo.fontType = "simsun.ttc";     //字体文件路径
        printInfo.lineSpace = 4;     //行间距
        printInfo.printGary = 0;      //灰度

        UMPay.getInstance().print(jsonObject.toString(), printInfo, new BasePrintCallback() {
            @Override
            public void onReBind(int ret, String what) {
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
            public void onError(int ret, String msg) {
                System.out.println("onError");
            }
        });
    }
    /**
     * Lazy creation means this never returns null; the other dialog helpers always go through it.
     */
    public HintDialog getHintDialog() {
        if (hintDialog == null) {
            hintDialog = new HintDialog(this);
        }
        return hintDialog;
    }
    private void StartHintDialog() {
        // Shows "正在等待支付..." only while no request start time is recorded.
        if (sendDelayedBegin == 0L) {// 未记录请求开始时间时显示等待框
            getHintDialog().setTitle("正在等待支付...").show();
        }
    }

    private void ShutHintDialog() {
        // Elapsed time is cut to whole seconds, and both markers return to 0 so the next
        // StartHintDialog shows the dialog again.
        if (sendDelayedBegin != 0L) {// 关闭时计算时间并设置时延
            sendDelayedEnd = System.currentTimeMillis();
            delayedTimes = (sendDelayedEnd - sendDelayedBegin) / 1000;
            sendDelayedEnd = 0L;
            sendDelayedBegin = 0L;
        }
        if (getHintDialog() != null) {
            getHintDialog().dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Speech is stopped only when both stored values, sound_options and self_help_pay_voice,
        // are empty.
        if (CacheInstance.getInstance().getStoredData(this, "sound_options").isEmpty() && CacheInstance.getInstance().getStoredData(SweepQrCodeEndActivity.this, "self_help_pay_voice").isEmpty()) {
            speechSynthesizer.stop();
        }
        // The status polling ends with the screen. Only this activity's reference to the helper
        // is cleared; the helper from getInstance stays available to other users.
        stopTimer();
        mHttpHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows the second-copy prompt again now that the page is in front.
        isJumpAlertDialog = true;
        // For the four brand models without SYT, the device service is bound and a fresh
        // PrinterImpl with empty info and crash handlers is created and initialised; this runs
        // again on each resume.
        if (!Syt.hasSYT&&(CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N"))) {
            bindDeviceService();
            printer2 = new PrinterImpl(this) {
                @Override
                protected void displayInfo(String info) {
                }

                @Override
                protected void onDeviceServiceCrash() {
                }
            };
            printer2.init();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so no handler message arriving during the rest of the pause can open a
        // dialog.
        isJumpAlertDialog = false;
        // The device service stays bound when a self_help_pay_voice value is stored.
        if (!Syt.hasSYT&&(CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) && CacheInstance.getInstance().getStoredData(this, "self_help_pay_voice").isEmpty()) {
            unbindDeviceService();
        }
        // Drops every queued what=1 query and what=2 prompt. The dialog is then dismissed and the
        // field cleared, so no later dismiss acts on a closed window.
        handler.removeCallbacksAndMessages(null);
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Requests receipt text for the order from checkstand/v3/print on httpPath5, with fixed flags
     * type 5, quickMark 1, picturePrint 1 and machineType pos. Responses that are errors, failures
     * or not SUCCESS print nothing.
     */
    private void goToGetPic(String traceNO) {
        // A payment answered after onDestroy released the helper fetches no receipt.
        if (mHttpHelper == null) {
            return;
        }
        String url = HttpPath.httpPath5() + "checkstand/v3/print";
        Map<String, String> params = new HashMap<>();
        params.put("merchantNum", CacheInstance.getInstance().getMerchant_num());
        params.put("orderNum", traceNO);
        params.put("type", "5");
        params.put("quickMark", "1");
        params.put("picturePrint", "1");
        params.put("machineType", "pos");
        if (HttpPath.isDebug) {
            Log.d("print:", url + params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<PrintPictureResult>(SweepQrCodeEndActivity.this) {
            @Override
            public void onSuccess(Response response, final PrintPictureResult result) {
                if (result != null && result.getResultCode().equals("SUCCESS") && result.getResultData() != null) {
                    //去掉{split}标记后按行拆分
                    final String[] words_array = result.getResultData().getPrintstr().replace("{split}", "").split("\r\n");
                    // Dispatch order: APOS A7/A8 models, the SUNMI-NO brand or any brand
                    // containing "APOS" use Syt; the four SUNMI brand models use goToPrintV1Data;
                    // N910/N900 use N900Printer; i9100 uses I9100Printer; every other model except
                    // P2000L uses FormatTextActivity. P2000L prints nothing on this path.
                    if (CacheInstance.getmodel().equals("APOS A7")||CacheInstance.getmodel().equals("APOS A8")||CacheInstance.getBrandModel().equals("SUNMI-NO")||(CacheInstance.getBrandModel().indexOf("APOS")>=0)) {//升腾楚雄商米打印
                        Syt.goToPrintSYTData(SweepQrCodeEndActivity.this, words_array,new I9100Printer.PrintComlete() {
                            @Override
                            public void complete() {
                                // The completion callback may run off the main thread, so the
                                // second-copy prompt is requested through the handler with the
                                // same lines instead of being shown here.
                                page++;
                                if (page < 2) {
                                    Message msg = new Message();
                                    msg.obj = words_array;
                                    msg.what = 2;
                                    handler.sendMessage(msg);// 发送消息
                                }
                            }
                        });
                    } else if (CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) {//商米V1打印
                        // This path counts pages and prompts inside goToPrintV1Data itself, so no
                        // completion callback is passed.
                        goToPrintV1Data(words_array);
                    } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                        N900Printer.print(SweepQrCodeEndActivity.this,words_array, printer,new N900Printer.PrintComlete() {
                            @Override
                            public void complete() {
                                page++;
                                if (page < 2) {
                                    Message msg = new Message();
                                    msg.obj = words_array;
                                    msg.what = 2;
                                    handler.sendMessage(msg);// 发送消息
                                }
                            }
                        });
                    } else if (CacheInstance.getmodel().equals("i9100")) {//I9100打印
                        I9100Printer.goToPrintN900Data(words_array,new I9100Printer.PrintComlete() {
                            @Override
                            public void complete() {
                                page++;
                                if (page < 2) {
                                    Message msg = new Message();
                                    msg.obj = words_array;
                                    msg.what = 2;
                                    handler.sendMessage(msg);// 发送消息
                                }
                            }
                        });
                    } else if(!CacheInstance.getmodel().equals("P2000L")){
                        FormatTextActivity.goToPrintBlueData(words_array,new I9100Printer.PrintComlete() {
                            @Override
                            public void complete() {
                                page++;
                                if (page < 2) {
                                    Message msg = new Message();
                                    msg.obj = words_array;
                                    msg.what = 2;
                                    handler.sendMessage(msg);// 发送消息
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
            }

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {

            }
        });
    }

    //直接按图片打印小票
    private void goToPrintN900Data() {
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

//********************************************有{enlarge}标签，图文混合打印*************************************
    private void goToPrintN900Data(final String[] words) {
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
                        ArrayList<Object> printData = new ArrayList<>();
                        for (int i = 0; i < words.length; i++) {
                            if (words[i].startsWith("{qrcode}")) {
                                String qrContent = words[i].replace("{qrcode}", "").trim();
                                printData.add(BarCodeGenerateUtils.generateQRCode(qrContent));
                                printData.add("\n");
                            } else if (words[i].startsWith("{barcode}")) {
                                String barContent = words[i].replace("{barcode}", "").trim();
                                printData.add("\n");
                                printData.add(BarCodeGenerateUtils.generateBarCode(barContent));
                                printData.add("\n");
                            } else if (words[i].startsWith("{enlarge}")) {//放大字体：保留{enlarge}标志并换成打印脚本
                                // The marker is kept in front of the script so the merge pass can
                                // pick it out. Example: "{enlarge}总计" becomes "{enlarge}!hz l\n
                                // !asc l\n!yspace 10\n*text l  总计\n".
                                printData.add("{enlarge}" + "!hz l\n !asc l\n!yspace 10\n*text l  " + words[i].replace("{enlarge}", "").trim() + "\n");
                            } else {
                                printData.add(" " + words[i]);
                                printData.add("\n");
                            }
                        }
                        ArrayList<Object> objects = new ArrayList<>();
                        String content = "";
                        for (Object obj : printData) {
                            if (obj instanceof Bitmap) {
                                objects.add(content);
                                objects.add(obj);
                                content = "";
                            } else {
                                String str = (String) obj;
                                if (str.startsWith("{enlarge}")) {
                                    objects.add(content);
                                    objects.add(obj);
                                    content = "";
                                } else
                                    content += obj;//累加文本
                            }
                        }
                        if (content.length() > 0) {
                            objects.add(content);
                        }
                        printer.init();
                        for (Object obj : objects) {
                            if (obj instanceof Bitmap) {
                                printer.print(65, (Bitmap) obj, 60, TimeUnit.SECONDS);
                            } else {
                                String content_ = (String) obj;
                                if (content_.length() == 0) {
                                    continue;//不打印空串
                                }
                                if (content_.startsWith("{enlarge}")) {
                                    content_ = content_.substring(9);
                                    // substring(9) removes the nine-character marker, leaving only
                                    // the script; it is encoded as GBK because it carries Chinese
                                    // text.
                                    printer.printByScript(PrintContext.defaultContext(), content_.getBytes("GBK"), 60, TimeUnit.SECONDS);//独立打印这部分
                                    // The printer is initialised again after each scripted chunk,
                                    // as it was before the first chunk, before any following text
                                    // or bitmap is printed.
                                    printer.init();
                                } else {
                                    printer.print(content_, 60, TimeUnit.SECONDS);
                                }
                            }
                        }
                        printer.paperThrow(ThrowType.BY_LINE, 2);
                        //判断是否打印第二张小票
                        page++;
                        if (page < 2) {
                            Message msg = new Message();
                            msg.obj = words;
                            msg.what = 2;
                            handler.sendMessage(msg);// 发送消息
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
