/*
 * Keeps a background websocket open to a notification endpoint built from the merchant and cashier
 * numbers, and prints a receipt on the device's own printer whenever a print message arrives for a
 * new order. A daemon Timer posts what=2 to the main-thread handler every 5 seconds. Each tick
 * reconnects a dead socket, and every seventh tick sends a heartbeat and reports the socket state
 * over HTTP. For a print message, goToGetPic fetches the receipt text, splits it into lines and
 * sends it as what=3 with the order number in front. The handler then wakes the screen, picks a
 * printer path by model string, and on completion stores the order number as
 * "trace_num_self_service" and calls reportPrint. onCreate must set up printer or woyouService
 * before onStartCommand starts the socket and timer, and onDestroy sets stopWebSocet so that no
 * further reconnects are queued.
 */
package com.yl.shuazhanggui.activity.setting.selfHelpPayPollingService;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.json.PrintOrderDetailResult;
import com.yl.shuazhanggui.json.PrintPictureResult;
import com.yl.shuazhanggui.json.PrintRecordsResult;
import com.yl.shuazhanggui.json.Result;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.DateFormat;
import com.yl.shuazhanggui.n900.N900Printer;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.okhttp.Util;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class VoiceRemindService extends Service {
    /**
     * Assigned only by connService. It stays null until bindService in onCreate connects, and
     * returns to null after a disconnect. goToPrintV1Data(String[]) catches any Exception, so a
     * print attempted while it is null ends in that catch block without output.
     */
    public IWoyouService woyouService;
    /**
     * Bound only on the woyou branch of onCreate; on all other models this connection is never
     * used.
     */
    public ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the raw binder into the IWoyouService proxy that the print methods
            // call.
            woyouService = IWoyouService.Stub.asInterface(service);
        }
    };
    /**
     * Replaced each time a what=3 message finds the screen off, and released by a delayed runnable
     * 400 ms later.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * Passed to every woyouService call. All three methods are empty, so success, returned strings
     * and error codes from the printer service are all ignored.
     */
    public ICallback mCallback = new ICallback.Stub() {

        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {

        }

        @Override
        public void onReturnString(String value) throws RemoteException {

        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {

        }

    };
    Calendar calendar = Calendar.getInstance();
    Date endDate = new Date();
    /**
     * Day of month minus one, computed once at construction; on the 15th it is 14.
     */
    int nowDate = calendar.get(Calendar.DATE) - 1;
    /**
     * Hands endDate and the negated day count to Util.Date.getDate; both values are fixed when the
     * service object is built.
     */
    Date startDate = Util.Date.getDate(endDate, Calendar.DATE, -nowDate);
    /**
     * The fully qualified class name, exposed as a constant so other components can name this
     * service.
     */
    public static final String ACTION = "com.yl.shuazhanggui.activity.setting.selfHelpPayPollingService.VoiceRemindService";

    /**
     * Set only on the N910/N900 branch of onCreate. It is used from worker threads by the
     * goToPrintN900Data* methods, which block on calls with 60-second timeouts.
     */
    private Printer printer;
    private PrinterImpl printer2;
    private N900Device n900Device;
    private OkHttpHelper mHttpHelper;
    /**
     * Log tag shared by every Log call in the class.
     */
    private static final String TAG = "===";
    /**
     * Time of the last reconnect request sent from onClose. It starts at 0, so the first close
     * always passes the 5-second throttle.
     */
    private long nowTime;

    /**
     * Replaced on every reconnect. It is read by the handler on the main thread and is what
     * sendMessageToServer reports as open or not.
     */
    private WebSocketClient mWebSocketClient;
    private URI uri;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * One Intent reused both to start and to bind the printer service, so both calls target the
     * same package and action.
     */
    private Intent intent = new Intent();


    @Override
    public void onCreate() {
        System.out.println("===onCreate invoke");
        ver = getVersionName();
        mHttpHelper = OkHttpHelper.getInstance();
        if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
            try {
                n900Device = N900Device.getInstance(this);
                if (n900Device != null) {
                    printer = n900Device.getPrinter();
                }
            } catch (Exception e) {
                // If getting the device or its printer throws, the service stops itself instead of
                // running without a printer.
                stopSelf();
            }
        } else if ((CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) && !Syt.hasSYT) {
            // An explicit package plus action is needed because Android rejects implicit service
            // intents when binding.
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            // Starting the printer service before binding keeps it running on its own, not only
            // while this binding exists.
            startService(intent);
            bindService(intent, connService, Context.BIND_AUTO_CREATE);
        }
        super.onCreate();
    }

    /**
     * Runs the same filter chain as onMessage on a raw JSON string. It parses into
     * PrintRecordsResult and goes on only when print is "1", the "self_help_pay_print" setting is
     * non-empty, msgType is not "headbeat", and the order id differs from the last stored one.
     * Unlike onMessage, it stores the order id before fetching, so a repeated message for that
     * order is dropped even if the print later fails.
     */
    private void t1(String obj) {
        if (obj.contains("print")) {
            Log.i(TAG, "print");
            PrintRecordsResult data = new Gson().fromJson(obj, PrintRecordsResult.class);
            // Concatenating with "" compares the value as text whatever its type; a null print
            // becomes "null" and fails the check.
            if (("" + data.getPrint()).equals("1")) {
                if (!CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "self_help_pay_print").isEmpty()) {
                    if (!data.getMsgType().equals("headbeat")) {//拒绝心跳包
                        // Deduplicates on the last order number saved under
                        // "trace_num_self_service".
                        if (CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "trace_num_self_service") == null || !CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "trace_num_self_service").equals(data.getOrderid())) {
                            CacheInstance.getInstance().setStoredData(VoiceRemindService.this, "trace_num_self_service", data.getOrderid());
                            goToGetPic(data.getOrderid());
                        }
                    }
                }
            }
        }
    }

    private void test() {
        // Schedules one goToGetPic for a fixed order number 2000 ms later, on the handler's
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToGetPic("200974874272");
            }
        }, 2000);
    }

    /**
     * Created without an explicit Looper while the service is constructed, so it runs on the main
     * thread. It processes messages one at a time: 1 is a reconnect request from onClose, 2 is a
     * timer tick (or the end of goToPrintN900Data(String[])), and 3 is a fetched receipt to print.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A tick may already have reconnected since onClose posted this message, so a new
                // socket is built only if the current one is still closed.
                if (mWebSocketClient.isClosed()) {
                    mWebSocketClient = null;
                    initSockect();
                }
            }
            if (msg.what == 2) {
                // count starts at 1 and ticks come at 1 s, 6 s, 11 s and so on. The sixth tick, at
                // 26 s, brings count to 7 and triggers the every-seventh-tick work. When the
                // socket is open, count is reset to 1, so the next trigger comes six ticks (30 s)
                // later. When it is closed, count keeps rising and the next trigger is at 14,
                // seven ticks (35 s) later.
                count++;
                if (count % 7 == 0) {
                    // Runs before the socket check, so the status report is sent on every seventh
                    // tick whether or not the socket is open.
                    sendMessageToServer();
                }
                Log.i(TAG, "!!!");
                // While disconnected, a reconnect is attempted on every tick, but the warning
                // toast appears only on count multiples of 7 so it is not shown every 5 seconds.
                if (null == mWebSocketClient || !mWebSocketClient.isOpen()) {
                    if (count % 7 == 0) {
                        BToast.show("与服务器断开连接，自助打印小票异常！");
                    }
                    // onDestroy sets stopWebSocet so that ticks still queued after teardown do not
                    // open a new socket.
                    if (!stopWebSocet) {
                        initSockect();
                    }
                } else {
                    try {
                        if (count % 7 == 0) {
                            // The heartbeat is the heart character followed by brand model,
                            // merchant number, cashier number and version, joined by underscores.
                            // onMessage drops incoming messages that begin with the same
                            // character.
                            mWebSocketClient.send("❤" + "android:" + CacheInstance.getBrandModel() + "_" + CacheInstance.getInstance().getMerchant_num() + "_" + CacheInstance.getInstance().getCashier_num() + "_" + getVersionName());
                            // Reset only after a successful send. A throwing send leaves count
                            // above 7, so the next heartbeat comes at the next multiple of 7.
                            count = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (msg.what == 3) {
                try {
                    // When the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP turns it on
                    // and is released 400 ms later. Any failure here is only logged, and printing
                    // still goes ahead.
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    //如果当前的屏幕是关闭的
                    if (!pm.isScreenOn()) {
                        mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getPackageName());
                        //点亮屏幕
                        mWakeLock.acquire();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWakeLock.release();
                            }
                        }, 400);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Element 0 is the order number that goToGetPic put in front, and the rest are
                // receipt lines. For example, {"123","A","B"} gives orderNum "123" and pstr
                // {"A","B"}.
                String[] opStr = (String[]) msg.obj;
                final String orderNum = opStr[0];
                String[] pstr = new String[opStr.length - 1];
                for (int i = 0; i < pstr.length; i++) {
                    pstr[i] = opStr[i + 1];
                }

                // The order of the checks decides the printer. APOS models and "SUNMI-NO" come
                // first, then the woyou brand list, N910/N900, i9100, and finally any model except
                // P2000L, which goes to the Bluetooth path. P2000L gets nothing in this path.
                if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
                    Syt.goToPrintSYTData(VoiceRemindService.this, pstr, new I9100Printer.PrintComleteErr() {
                        @Override
                        public void complete() {
                            // Only a completed print records the order number and reports code
                            // "0". error() reports "1" and leaves the stored number unchanged, so
                            // a later message for the same order passes the duplicate check again.
                            CacheInstance.getInstance().setStoredData(VoiceRemindService.this, "trace_num_self_service", orderNum);
                            reportPrint("0", orderNum);
                        }

                        @Override
                        public void error() {
                            reportPrint("1", orderNum);
                        }
                    });
                } else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
                    // Like the other branches: a finished print stores the order and reports "0",
                    // a failed one reports "1".
                    if (goToPrintV1Data(pstr)) {
                        CacheInstance.getInstance().setStoredData(VoiceRemindService.this, "trace_num_self_service", orderNum);
                        reportPrint("0", orderNum);
                    } else {
                        reportPrint("1", orderNum);
                    }
                } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
                    N900Printer.print(VoiceRemindService.this, pstr, printer, new N900Printer.PrintComleteErr() {
                        @Override
                        public void complete() {
                            CacheInstance.getInstance().setStoredData(VoiceRemindService.this, "trace_num_self_service", orderNum);
                            reportPrint("0", orderNum);
                        }

                        @Override
                        public void error() {
                            reportPrint("1", orderNum);
                        }
                    });
                } else if (CacheInstance.getmodel().equals("i9100")) {
                    I9100Printer.goToPrintN900Data(pstr, new I9100Printer.PrintComleteErr() {
                        @Override
                        public void complete() {
                            CacheInstance.getInstance().setStoredData(VoiceRemindService.this, "trace_num_self_service", orderNum);
                            reportPrint("0", orderNum);
                        }

                        @Override
                        public void error() {
                            reportPrint("1", orderNum);
                        }
                    });
                } else if (!CacheInstance.getmodel().equals("P2000L")) {
                    FormatTextActivity.goToPrintBlueData(pstr, new I9100Printer.PrintComleteErr() {
                        @Override
                        public void complete() {
                            CacheInstance.getInstance().setStoredData(VoiceRemindService.this, "trace_num_self_service", orderNum);
                            reportPrint("0", orderNum);
                        }

                        @Override
                        public void error() {
                            reportPrint("1", orderNum);
                        }
                    });
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("===onStartCommand invoke");
        initSockect();
        startTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tick counter owned by the handler's what=2 branch; see the worked example there.
     */
    private int count = 1;

    /**
     * Works in three passes. First, tagged lines become items: {qrcode} becomes a QR bitmap and
     * "\n", {barcode} becomes "\n", a barcode bitmap and "\n", {enlarge} keeps its tag plus "\n",
     * and a plain line is followed by "\n". Next, consecutive plain strings are merged into one
     * run, which is flushed before each bitmap or enlarged item. Finally, the items are sent in
     * order. For example, {"A","{enlarge}B","C"} becomes the runs "A\n", "{enlarge}B\n", "C\n".
     */
    private boolean goToPrintV1Data(String[] pstr) {
        try {
            // Resets the printer's state before this job so that earlier font settings do not
            // carry over.
            woyouService.printerInit(mCallback);
            List<Object> pl = new ArrayList<>();
            List<Object> pfs = new ArrayList<>();
            for (int i = 0; i < pstr.length; i++) {
                if (pstr[i].startsWith("{qrcode}")) {
                    pl.add(BarCodeGenerateUtils.generateQRCode(pstr[i].replace("{qrcode}", "").trim()));
                    pl.add("\n");
                } else if (pstr[i].startsWith("{barcode}")) {
                    pl.add("\n");
                    pl.add(BarCodeGenerateUtils.generateBarCode(pstr[i].replace("{barcode}", "").trim()));
                    pl.add("\n");
                } else if (pstr[i].startsWith("{enlarge}")) {//放大
                    pl.add("{enlarge}" + pstr[i].replace("{enlarge}", "").trim() + "\n");
                } else {
                    pl.add(pstr[i]);
                    pl.add("\n");
                }
            }
            String p = "";
            for (Object o : pl) {
                // Bitmaps and enlarged lines must go out as separate calls, so the text run built
                // so far is flushed before them. This can add empty strings when two such items
                // are adjacent.
                if (o instanceof Bitmap) {
                    pfs.add(p);
                    pfs.add(o);
                    p = "";
                } else if (((String) o).startsWith("{enlarge}")) {
                    pfs.add(p);
                    pfs.add(o);
                    p = "";
                } else {
                    p += o;
                }
            }
            // Flushes trailing text after the last bitmap or enlarged line; without this the end
            // of the receipt would be lost.
            if (p.length() > 0) {
                pfs.add(p);
            }
            for (Object o : pfs) {
                if (o instanceof Bitmap) {
                    woyouService.printBitmap((Bitmap) o, mCallback);
                } else {
                    String s = (String) o;
                    // Skips the empty runs made by back-to-back flushes.
                    if (s.length() == 0) {
                        continue;
                    }
                    if (s.startsWith("{enlarge}")) {
                        // 9 is the length of "{enlarge}", so only the text after the tag is
                        // printed, at size 32. Other text is printed at 24.
                        String s2 = s.substring(9);
                        woyouService.setFontSize(32, mCallback);
                        woyouService.printText(s2, mCallback);
                    } else {
                        woyouService.setFontSize(24, mCallback);
                        woyouService.printText(s, mCallback);
                    }
                }
            }
            // Feeds four blank lines after the content.
            woyouService.lineWrap(4, mCallback);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same tag rules as goToPrintV1Data, but adds each line to printer2 in order:
     * {enlarge} lines go through addText2, QR and barcode lines through addQR and addBR. start()
     * is called only after every line has been added, then feedLine(). Any exception abandons the
     * job with only a stack trace.
     */
    private void goToPrintA8Data(String[] pstr) {
        try {
            for (int i = 0; i < pstr.length; i++) {
                if (pstr[i].startsWith("{qrcode}")) {
                    printer2.addQR(pstr[i].replace("{qrcode}", "").trim());
                    printer2.addText("\n");
                } else if (pstr[i].startsWith("{barcode}")) {
                    printer2.addText("\n");
                    printer2.addBR(pstr[i].replace("{barcode}", "").trim());
                    printer2.addText("\n");
                } else if (pstr[i].startsWith("{enlarge}")) {//放大
                    printer2.addText2(pstr[i].replace("{enlarge}", "").trim() + "\n");
                } else {
                    printer2.addText(pstr[i]);
                    printer2.addText("\n");
                }
            }
            printer2.start();
            printer2.feedLine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set from getVersionName in onCreate; placed in the status-report URL.
     */
    private String ver = "";

    /**
     * Sends a GET status report with the version, merchant and cashier numbers, socket state and
     * Build.SERIAL. The state is "error" when no client exists, otherwise "isOpen:" followed by
     * true or false. The response body is ignored, and only a network failure shows a toast.
     */
    private void sendMessageToServer() {
        String path = HttpPath.server + "websocket/echo?version=" + ver + "&merchant_num=" + CacheInstance.getInstance().getMerchant_num() + "&cashier_num=" + CacheInstance.getInstance().getCashier_num() + "&WebSocketClient_staus=error&SN=" + Build.SERIAL;
        if (mWebSocketClient != null) {
            // Replaces the default path so that an existing client reports its actual open state
            // instead of "error".
            path = HttpPath.server + "websocket/echo?version=" + ver + "&merchant_num=" + CacheInstance.getInstance().getMerchant_num() + "&cashier_num=" + CacheInstance.getInstance().getCashier_num() + "&WebSocketClient_staus=isOpen:" + mWebSocketClient.isOpen() + "&SN=" + Build.SERIAL;
        }
        if (HttpPath.isDebug) {
            Log.i(TAG, path);
        }
        mHttpHelper.get(path, false, VoiceRemindService.this, new FBSimpleCallBack<Result>(VoiceRemindService.this) {

            @Override
            public void onSuccess(Response response, Result Result) {

            }

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {
                e.printStackTrace();
                Toast.makeText(VoiceRemindService.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response response, int errorNo, String strMsg, Exception e) {

            }
        });
    }

    public void startTimer() {
        // A daemon Timer (true) does not keep the process alive on its own.
        if (timer == null) {
            timer = new Timer(true);
        }
        if (timer != null) {
            // Cancelling the old task before scheduling avoids two tasks posting ticks on the same
            // Timer.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            timerTask = new MyTimeTask();
            // First tick after 1000 ms, then every 5000 ms.
            timer.schedule(timerTask, 1000, 1000 * 5);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is set to null and startTimer will create a
     * new one.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Runs on the Timer's background thread and only posts what=2, so all socket and counter work
     * happens on the handler's thread.
     */
    class MyTimeTask extends java.util.TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Set only in onDestroy. It blocks the reconnects in the handler tick and in onClose.
     */
    private boolean stopWebSocet = false;

    /**
     * POSTs the "unipay.checkstand.print" service with late_print, merchant number, trace number
     * and terminal id. On result code "SUCCESS", with the self-print setting non-empty, it builds
     * the receipt strings and passes them to goToPrintData. Failures and errors are silent.
     */
    private void getDetailOrderInfoAndPrint(final String info) {
        Map<String, String> params = new HashMap<>();
        params.put("service", "unipay.checkstand.print");
        params.put("late_print", "true");
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        params.put("trace_num", info);
        params.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(VoiceRemindService.this));

        if (HttpPath.isDebug) {
            System.out.println("====" + HttpPath.server + "?" + params);
        }

        mHttpHelper.post(HttpPath.server + "?", params, new FBSimpleCallBack<PrintOrderDetailResult>(VoiceRemindService.this) {

            @Override
            public void onSuccess(Response response, PrintOrderDetailResult PrintOrderDetailResult) {

                if (PrintOrderDetailResult != null) {
                    if ("SUCCESS".equals(PrintOrderDetailResult.getResult_code()) && !CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "self_help_pay_print").isEmpty()) {
                        String merchant_num = PrintOrderDetailResult.getMerchant_num();
                        String cashier_num = PrintOrderDetailResult.getCashier_num();
                        String trace_num = PrintOrderDetailResult.getTrace_num();
                        String trans_type = PrintOrderDetailResult.getTrans_type();
                        // Only the codes S1 and S5 are replaced with text labels; any other code
                        // is printed as received.
                        if (trans_type.equals("S1")) {
                            trans_type = "条码支付";
                        } else if (trans_type.equals("S5")) {
                            trans_type = "公众支付";
                        }
                        String trans_time = PrintOrderDetailResult.getTrans_time();
                        String total_fee = PrintOrderDetailResult.getTotal_fee();

                        //标题
                        String title1 = "";
                        String title2 = "";

                        title1 += "自助支付订单(商户存根)";
                        title2 += "自助支付订单(持卡人存根)";


                        //消费信息
                        String content = "";
                        content += "\n商户名称:" + CacheInstance.getInstance().getMerchant_name()
                                + "\n商户编号:" + merchant_num
                                + "\n终端编号:" + CacheInstance.getImieNumber()
                                + "\n操作员号:" + cashier_num
                                + "\n订单编号:" + trace_num
                                + "\n交易类型:" + trans_type
                                + "\n日期时间:" + trans_time
                                + "\n实收金额(元):" + total_fee;
                        // Separator and blank lines placed after each stub's content.
                        content += "\n\n-------------------------\n\n\n\n\n";

                        String trans_type_mean = "";
                        // Only "autowx" and "autoali" fill the payment-method label; any other
                        // cashier number leaves it empty.
                        switch (PrintOrderDetailResult.getCashier_num()) {
                            case "autowx":
                                trans_type_mean += "微信";
                                break;
                            case "autoali":
                                trans_type_mean += "支付宝";
                                break;
                            default:
                                break;
                        }

                        //订单信息 自助支付
                        String self_help_pay = "";
                        self_help_pay += "门店名称:" + CacheInstance.getInstance().getMerchant_name()
                                + "\n订单类型:公众支付"
                                + "\n支付方式:" + trans_type_mean
                                + "\n交易时间:" + trans_time
                                + "\n=============================" +
                                "\n订单号:" + trace_num
                                + "\n-----------------------------"
                                + "\n实收金额(元):" + total_fee
                                + "\n=============================";
                        //页脚
                        String footer_1 = "";
                        footer_1 += "=============================" +
                                "\n收银员:" + PrintOrderDetailResult.getCashier_num() +
                                "\n门店编号:" + PrintOrderDetailResult.getMerchant_num() +
                                "\n打印时间:" + DateFormat.getFakeStringDate() +
                                "\n";

                        // Arguments are positional and footer is passed as "", so the N900 path
                        // receives an empty footer.
                        goToPrintData(title1, title2, content, "", CacheInstance.getInstance().getMerchant_name(), merchant_num, CacheInstance.getImieNumber(), cashier_num, trace_num, trans_type, trans_time, total_fee, self_help_pay, footer_1);

                    }
                }
            }

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onError(Response response, int errorNo, String strMsg, Exception e) {

            }
        });
    }

    private void goToPrintData(String title1, String title2,
                               String content,
                               String footer, String merchant_name, String merchant_num, String terminal_no, String cashier_num, String pay_trace_no, String transaction, String pay_date, String online_paymoney,
                               String self_help_pay, String footer11
    ) {
        // Same model order as the handler, but every path prints two copies. The APOS path gets
        // title1, content, title2, content with no callback. The woyou and P2000L paths get one
        // concatenated string. N910/N900 builds its own layout. All other models print the
        // heading, body, optional QR and footer twice through FormatTextActivity.
        if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
            Syt.goToPrintSYTData(VoiceRemindService.this, new String[]{title1, content, title2, content}, null);
        } else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
            goToPrintV1Data(title1 + content + title2 + content);
        } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
            goToPrintN900Data2(footer, merchant_name, merchant_num, terminal_no, cashier_num, pay_trace_no, transaction, pay_date, online_paymoney, self_help_pay, footer11);
        } else if (CacheInstance.getmodel().equals("P2000L")) {
            goToPrintP2000LData(title1 + content + title2 + content);
        } else {
            FormatTextActivity.goToPrintDailyListingData("自助支付订单");
            FormatTextActivity.goToPrintDailyListingData(self_help_pay);
            // The QR code of the order number is printed only while the stored
            // "print_qrcode_options" value is empty.
            if (CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "print_qrcode_options").isEmpty()) {
                FormatTextActivity.goToPrintFixedReceivingQrCodeData(pay_trace_no);
            }
            FormatTextActivity.goToPrintDailyListingData(footer11);

            FormatTextActivity.goToPrintDailyListingData("自助支付订单");
            FormatTextActivity.goToPrintDailyListingData(self_help_pay);
            if (CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "print_qrcode_options").isEmpty()) {
                FormatTextActivity.goToPrintFixedReceivingQrCodeData(pay_trace_no);
            }
            FormatTextActivity.goToPrintDailyListingData(footer11);
        }
    }

    private void goToPrintN900Data2(String footer, String merchant_name, String merchant_num, String terminal_no, String cashier_num, String pay_trace_no, String transaction, String pay_date, String total_fee,
                                    String self_help_pay, String footer11) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() == PrinterStatus.NORMAL) {
                    try {
                        printer.init();
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("!hz l\n !asc l\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l      自助支付订单\n");
                        // The script is encoded as GBK bytes before being sent to printByScript.
                        printer.printByScript(PrintContext.defaultContext(), stringBuffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

                        // Only the cashier numbers "autowx" and "autoali" get a logo bitmap;
                        // others print no image.
                        if ("autowx".equals(cashier_num)) {
                            printer.print(160, BitmapFactory.decodeResource(VoiceRemindService.this.getResources(), R.drawable.print_wei), 60L, TimeUnit.SECONDS);
                        } else if ("autoali".equals(cashier_num)) {
                            printer.print(160, BitmapFactory.decodeResource(VoiceRemindService.this.getResources(), R.drawable.print_zhi), 60L, TimeUnit.SECONDS);
                        }
                        // Set after the bitmap and before the body text, so the body prints in the
                        // 24-pixel word stock.
                        printer.setWordStock(WordStockType.PIX_24);
                        printer.print(self_help_pay, 60, TimeUnit.SECONDS);


                        if (CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "print_qrcode_options").isEmpty()) {
                            printer.print(60, BarCodeGenerateUtils.generateQRCode(pay_trace_no), 60L, TimeUnit.SECONDS);
                        }
                        printer.print(footer11, 60, TimeUnit.SECONDS);

                        printer.paperThrow(ThrowType.BY_LINE, 1);


                        stringBuffer = new StringBuffer();
                        stringBuffer.append("!hz l\n !asc l\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l      自助支付订单\n");
                        printer.printByScript(PrintContext.defaultContext(), stringBuffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);

                        if ("autowx".equals(cashier_num)) {
                            printer.print(160, BitmapFactory.decodeResource(VoiceRemindService.this.getResources(), R.drawable.print_wei), 60L, TimeUnit.SECONDS);
                        } else if ("autoali".equals(cashier_num)) {
                            printer.print(160, BitmapFactory.decodeResource(VoiceRemindService.this.getResources(), R.drawable.print_zhi), 60L, TimeUnit.SECONDS);
                        }
                        printer.setWordStock(WordStockType.PIX_24);
                        printer.print(self_help_pay, 60, TimeUnit.SECONDS);
                        if (CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "print_qrcode_options").isEmpty()) {
                            printer.print(60, BarCodeGenerateUtils.generateQRCode(pay_trace_no), 60L, TimeUnit.SECONDS);
                        }
                        printer.print(footer11, 60, TimeUnit.SECONDS);
                        printer.paperThrow(ThrowType.BY_LINE, 2);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void goToPrintA8Data(final String name) {
        // Hands the whole string to printer2.startPrint, with no tag handling.
        printer2.startPrint(name);
    }

    private void goToPrintV1Data(final String name) {
        // Plain overload: one printerInit and one printText of the whole string, with no tags,
        // font size or line feed. Only RemoteException is caught here.
        try {
            woyouService.printerInit(mCallback);
            woyouService.printText(name, mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void goToPrintN900Data(String name, String name2, String merchant_code, String pos_code, String trans_type, String trade_code, String unionPayTradeNo, String time, String money) {
        // Builds one script holding two stub copies and prints it once, followed by a 2-line
        // throw. Lines are filled by position, not by parameter name: trans_type goes on the
        // operator line, and unionPayTradeNo and money are printed between "!hz l" directives
        // under their headings.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() == PrinterStatus.NORMAL) {
                    try {
                        StringBuffer stringBuffer = new StringBuffer();
                        //商户
                        stringBuffer.append("!hz n\n !asc n\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l " + name + "自助支付订单(商户存根)\n");
                        stringBuffer.append("*text l 商户名称:" + name2 + "\n");
                        stringBuffer.append("*text l 商户编号:" + merchant_code + "\n");
                        stringBuffer.append("*text l 终端编号:" + pos_code + "\n");
                        stringBuffer.append("*text l 操作员号:" + trans_type + "\n");
                        stringBuffer.append("*text l 订单编号:" + trade_code + "\n");
                        stringBuffer.append("*text l 交易类型:\n");
                        stringBuffer.append("!hz l\n !asc l\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l " + unionPayTradeNo + "\n");
                        stringBuffer.append("!hz n\n !asc n\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l 日期时间:" + time + "\n");
                        stringBuffer.append("*text l 实收金额(元):\n");
                        stringBuffer.append("!hz l\n !asc l\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l RMB " + money + "\n");
                        stringBuffer.append("!hz n\n !asc n\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l \n");
                        stringBuffer.append("*text l -------------------------\n");
                        stringBuffer.append("*text l \n");
                        stringBuffer.append("*text l \n");
                        stringBuffer.append("!hz n\n !asc n\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l " + name + "自助支付订单(持卡人存根)\n");
                        stringBuffer.append("*text l 商户名称:" + name2 + "\n");
                        stringBuffer.append("*text l 商户编号:" + merchant_code + "\n");
                        stringBuffer.append("*text l 终端编号:" + pos_code + "\n");
                        stringBuffer.append("*text l 操作员号:" + trans_type + "\n");
                        stringBuffer.append("*text l 订单编号:" + trade_code + "\n");
                        stringBuffer.append("*text l 交易类型:\n");
                        stringBuffer.append("!hz l\n !asc l\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l " + unionPayTradeNo + "\n");
                        stringBuffer.append("!hz n\n !asc n\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l 日期时间:" + time + "\n");
                        stringBuffer.append("*text l 实收金额(元):\n");
                        stringBuffer.append("!hz l\n !asc l\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l RMB " + money + "\n");
                        stringBuffer.append("!hz n\n !asc n\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l \n");
                        stringBuffer.append("*text l -------------------------\n");
                        printer.printByScript(PrintContext.defaultContext(), stringBuffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);
                        printer.paperThrow(ThrowType.BY_LINE, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void goToPrintN900Data(final String name) {
        // Wraps the given text in a single script text line, prints it once and throws 2 lines,
        // only when the status is NORMAL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() == PrinterStatus.NORMAL) {
                    try {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("!hz n\n !asc n\n");
                        stringBuffer.append("!yspace 10\n");
                        stringBuffer.append("*text l " + name);

                        printer.printByScript(PrintContext.defaultContext(), stringBuffer.toString().getBytes("GBK"), 60L, TimeUnit.SECONDS);
                        printer.paperThrow(ThrowType.BY_LINE, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void goToPrintP2000LData(String result) {
        // Wraps the text as {"spos":[...]} through PrintUtils.setStringContent(result, 1, 2), then
        // sends it to UMPay with the simsun.ttc font, line space 4 and no image. A JSONException
        // is only logged, and the call still goes ahead with whatever object was built. The
        // callbacks only write to stdout.
        JSONObject mJSONObject = new JSONObject();
        JSONArray mJSONArray = new JSONArray();
        try {
            mJSONArray.put(PrintUtils.setStringContent(result, 1, 2));
            mJSONObject.put("spos", mJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrintInfo info = new PrintInfo();
        info.imagePath = null;
        info.fontType = "simsun.ttc";
        info.lineSpace = 4;
        info.printGary = 0;
        UMPay.getInstance().print(mJSONObject.toString(), info, new BasePrintCallback() {

            @Override
            public void onStart() {
                System.out.println("onStart");

            }

            @Override
            public void onFinish() {
                System.out.println("onFinish");

            }

            @Override
            public void onError(int errCode, String errMsg) {
                System.out.println("onError");

            }

            @Override
            public void onReBind(int bindState, String msg) {
                System.out.println("onReBind");

            }

        });
    }

    @Override
    public void onDestroy() {
        stopWebSocet = true;
        if (mWebSocketClient != null) {
            mWebSocketClient.close(CloseFrame.NORMAL);
            handler.removeMessages(1);
            mWebSocketClient = null;
        }
        stopTimer();
        mHttpHelper = null;
        System.out.println("===onDestroy invoke");
        super.onDestroy();
    }

    /**
     * Finds the "检索号：" marker and returns the 13 characters after it. With the marker at index 5
     * (length 4) this is substring(9, 22). Fewer than 13 following characters make substring throw
     * StringIndexOutOfBoundsException. A missing marker returns a fixed message string.
     */
    public String getPrintOrderTracNum(String reportStr) {
        String marker = "检索号：";
        int start = reportStr.indexOf(marker);
        if (start != -1) {
            return reportStr.substring(start + marker.length(), start + marker.length() + 13);
        } else {
            return "未能正确获取数据";
        }
    }

    public void initSockect() {
        // The previous client is closed and the field cleared first, so the null check below
        // always passes and a new client is created. close with a code also stops a client that
        // is still connecting, which close() would leave to open. If parsing the address fails,
        // uri keeps its previous value.
        if (mWebSocketClient != null) {
            mWebSocketClient.close(CloseFrame.NORMAL);
        }
        mWebSocketClient = null;
        try {
            uri = new URI(getAddress());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (mWebSocketClient == null) {
            mWebSocketClient = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.i(TAG, "onOpen: ");
                }

                @Override
                public void onMessage(String message) {
                    if (HttpPath.isDebug) {
                        Log.i(TAG, "onMessage: " + message);
                    }
                    // Heartbeat replies, marked by the leading heart character, are only logged.
                    if (message.startsWith("❤")) {
                        Log.i(TAG, "❤");
                    } else if (message.contains("print")) {
                        Log.i(TAG, "print");
                        PrintRecordsResult data = new Gson().fromJson(message, PrintRecordsResult.class);
                        if (("" + data.getPrint()).equals("1")) {
                            if (!CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "self_help_pay_print").isEmpty()) {
                                if (!data.getMsgType().equals("headbeat")) {//拒绝心跳包
                                    if (CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "trace_num_self_service") == null || !CacheInstance.getInstance().getStoredData(VoiceRemindService.this, "trace_num_self_service").equals(data.getOrderid())) {// 重复订单号
                                        goToGetPic(data.getOrderid());
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i(TAG, "onClose: ");
                    if (!stopWebSocet) {
                        long usedTime = System.currentTimeMillis() - nowTime;
                        if (usedTime >= 1000 * 5) {
                            nowTime = System.currentTimeMillis();
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Log.i(TAG, "onError: ");
                }
            };
            mWebSocketClient.connect();
        }
    }

    private String getAddress() {
        // The endpoint's path segments are the merchant number and then the cashier number; an
        // empty address is returned when either is null.
        if (CacheInstance.getInstance().getMerchant_num() != null && CacheInstance.getInstance().getCashier_num() != null) {
            return HttpPath.websocket() + "websocket/notify/" + CacheInstance.getInstance().getMerchant_num() + "/" + CacheInstance.getInstance().getCashier_num();
        } else {
            return "";
        }
    }

    /**
     * 获取版本号名称
     */
    private String getVersionName() {
        // Reads versionName from the package manager for this app's own package; "1.0.0" is
        // returned only when the package lookup fails.
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    private void goToGetPic(final String info) {
        // POSTs to HttpPath.httpPath5() plus "checkstand/v3/print" with the order number and fixed
        // flags. On "SUCCESS" with result data, the print string is turned into lines and
        // forwarded to the handler as what=3. Fail and error callbacks are empty, so a failed
        // fetch prints nothing and reports nothing.
        String printUrl = HttpPath.httpPath5() + "checkstand/v3/print";

        Map<String, String> params = new HashMap<>();
        params.put("merchantNum", CacheInstance.getInstance().getMerchant_num());
        params.put("orderNum", info);
        params.put("type", "5");
        params.put("quickMark", "1");
        params.put("picturePrint", "1");
        params.put("machineType", "pos");

        if (HttpPath.isDebug) {
            Log.d(TAG, printUrl + params);
        }

        mHttpHelper.post(printUrl, params, new FBSimpleCallBack<PrintPictureResult>(VoiceRemindService.this) {

            @Override
            public void onSuccess(Response response, PrintPictureResult PrintPictureResult) {
                if (PrintPictureResult != null) {
                    if (PrintPictureResult.getResultCode().equals("SUCCESS")) {
                        if (PrintPictureResult.getResultData() != null) {
                            String printstr = PrintPictureResult.getResultData().getPrintstr();
                            int index = printstr.indexOf("{split}");
                            // Cuts only when {split} is found after the start. "L1\r\nL2{split}X"
                            // becomes "L1\r\nL2". A {split} at index 0 is not cut and is only
                            // removed on the next line, so the whole text stays.
                            if (index > 0) {
                                printstr = printstr.substring(0, index);
                            }
                            printstr = printstr.replace("{split}", "");
                            // Lines must be separated by CRLF; a text using bare "\n" arrives as
                            // one element.
                            String[] opStr = printstr.split("\r\n");

                            // The order number goes in slot 0 so that the handler's completion
                            // callbacks know which order to store and report. "L1\r\nL2" for order
                            // 5 becomes {"5","L1","L2"}.
                            String[] pstr = new String[opStr.length + 1];
                            pstr[0] = info;
                            for (int i = 0; i < opStr.length; i++) {
                                pstr[i + 1] = opStr[i];
                            }

                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = pstr;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
            }

            @Override
            public void onError(Response response, int errorNo, String strMsg, Exception e) {
            }
        });
    }

    private void reportPrint(String code, String orderNum) {
        // Posts a JSON body of code, orderNum and merchantNum. Code "0" follows a completed print
        // and "1" an error. The response is ignored in every callback.
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("orderNum", orderNum);
            object.put("merchantNum", CacheInstance.getInstance().getMerchant_num());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (HttpPath.isDebug) {
            Log.d(TAG, HttpPath.server + "mnsPush/result" + object);
        }
        mHttpHelper.post(HttpPath.server + "mnsPush/result", true, object.toString(), this, new FBSimpleCallBack<Result>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, Result Result) {

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onError(Response response, int errorNo, String strMsg, Exception e) {

            }
        });
    }

    private void goToPrintN900Data() {
        // On a worker thread, shows a toast when the status is not NORMAL, otherwise calls
        // printer.init() and prints nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    BToast.show("打印机不正常！");
                } else {
                    try {
                        printer.init();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void goToPrintN900Data(final String[] pstr) {
        // Uses the same three passes as goToPrintV1Data(String[]), adapted to the mtype printer.
        // Enlarged lines carry a GBK script and go through printByScript followed by init(). Plain
        // lines get a leading space, and bitmaps are printed with offset 65. After the 2-line
        // throw it posts what=2 with pstr, which the handler treats like a timer tick.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    // A status failure is reported through handler.post, so the toast is shown
                    // from the handler's thread and not from this worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BToast.show("打印机不正常！");
                        }
                    });
                } else {
                    try {
                        List<Object> pl = new ArrayList<>();
                        List<Object> pfs = new ArrayList<>();
                        for (int i = 0; i < pstr.length; i++) {
                            if (pstr[i].startsWith("{qrcode}")) {
                                pl.add(BarCodeGenerateUtils.generateQRCode(pstr[i].replace("{qrcode}", "").trim()));
                                pl.add("\n");
                            } else if (pstr[i].startsWith("{barcode}")) {
                                pl.add("\n");
                                pl.add(BarCodeGenerateUtils.generateBarCode(pstr[i].replace("{barcode}", "").trim()));
                                pl.add("\n");
                            } else if (pstr[i].startsWith("{enlarge}")) {
                                // The script directives come after the tag. After the tag is
                                // stripped at 9 characters, the rest is a complete script for
                                // printByScript.
                                pl.add("{enlarge}!hz l\n !asc l\n!yspace 10\n*text l  " + pstr[i].replace("{enlarge}", "").trim() + "\n");
                            } else {
                                pl.add(" " + pstr[i]);
                                pl.add("\n");
                            }
                        }
                        String p = "";
                        for (Object o : pl) {
                            if (o instanceof Bitmap) {
                                pfs.add(p);
                                pfs.add(o);
                                p = "";
                            } else if (((String) o).startsWith("{enlarge}")) {
                                pfs.add(p);
                                pfs.add(o);
                                p = "";
                            } else {
                                p += o;
                            }
                        }
                        if (p.length() > 0) {
                            pfs.add(p);
                        }
                        // Called after the items are built and before the first print call, so
                        // every item is printed on a freshly initialised printer.
                        printer.init();
                        for (Object o : pfs) {
                            if (o instanceof Bitmap) {
                                printer.print(65, (Bitmap) o, 60L, TimeUnit.SECONDS);
                            } else {
                                String s = (String) o;
                                if (s.length() == 0) {
                                    continue;
                                }
                                if (s.startsWith("{enlarge}")) {
                                    String s2 = s.substring(9);
                                    printer.printByScript(PrintContext.defaultContext(), s2.getBytes("GBK"), 60L, TimeUnit.SECONDS);
                                    // Re-initialises after each script so that its font directives
                                    // do not apply to the plain text that follows.
                                    printer.init();
                                } else {
                                    printer.print(s, 60L, TimeUnit.SECONDS);
                                }
                            }
                        }

                        printer.paperThrow(ThrowType.BY_LINE, 2);
                        Message msg = new Message();
                        msg.obj = pstr;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
