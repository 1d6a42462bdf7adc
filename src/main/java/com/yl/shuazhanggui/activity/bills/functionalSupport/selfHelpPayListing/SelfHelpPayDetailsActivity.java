/*
 * Shows one self-service checkout record passed in through Intent extras and prints a merchant
 * copy on whichever POS printer the device model needs. onCreate reads the extras into string
 * fields, fills the views, and prepares a printer connection for N900/N910 or Sunmi models.
 * onResume and onPause bind and unbind the Sunmi device service. A print click goes through
 * goToPrintData, which turns the transaction code into a label and then calls one device-specific
 * routine. Each routine builds the same receipt lines from the fields and CacheInstance merchant
 * data, using cashier_num and trans_type as they were rewritten in place.
 */
package com.yl.shuazhanggui.activity.bills.functionalSupport.selfHelpPayListing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.umpay.payplugin.UMPay;
import com.umpay.payplugin.bean.PrintInfo;
import com.umpay.payplugin.callback.BasePrintCallback;
import com.umpay.payplugin.handle.PrintUtils;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.syt.Syt;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助收银记录 - 自助收银点击详情
 * 页面Activity
 */
public class SelfHelpPayDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Button button_back;                             //详情后退按钮
    private TextView paid_in_amount;                        //自助收银记录实收金额
    private TextView terms_of_payment;                      //支付方式
    private TextView cashier;                               //自助收银记录操作员
    private TextView the_order_no;                          //自助收银记录订单号
    private TextView trading_hours;                         //自助收银记录交易时间
    private TextView note;                                  //自助收银记录交易备注
    private Button print_the_order;                         //自助收银记录详情打印订单按钮

    /**
     * Set only for N900/N910 models in onCreate; the N900 print routine is the only reader, so on
     * other models it stays null.
     */
    private N900Device n900Device;
    private Printer printer;
    /**
     * Rebuilt on every onResume for Sunmi models when Syt.hasSYT is false.
     */
    private PrinterImpl printer2;

    /**
     * Hold the raw Intent extras. initView replaces cashier_num and goToPrintData replaces
     * trans_type with display labels, so after those run they no longer hold the original codes.
     */
    private String total_fee, cashier_num, trans_time, trace_num, trans_subject, trans_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_help_pay_details);

        // The extras must be read before initView, because it writes these fields into the views
        // and compares cashier_num.
        total_fee = getIntent().getStringExtra("total_fee");
        cashier_num = getIntent().getStringExtra("cashier_num");
        trans_time = getIntent().getStringExtra("trans_time");
        trace_num = getIntent().getStringExtra("trace_num");
        trans_subject = getIntent().getStringExtra("trans_subject");
        trans_type = getIntent().getStringExtra("trans_type");
		
        // 初始化页面
        initView();
        // Model and brand checks repeat in goToPrintData, onResume and onPause, so each device
        // family must be listed the same way in all of them.
        if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
            n900Device = N900Device.getInstance(this);
            printer = n900Device.getPrinter();
        } else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
            // The Woyou service is started and then bound by explicit package and action. This is
            // skipped when Syt.hasSYT is true, yet goToPrintData still sends these models to the
            // V1 routine.
            if (!Syt.hasSYT) {
                Intent intent = new Intent();
                intent.setPackage("woyou.aidlservice.jiuiv5");
                intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
                startService(intent);
                bindService(intent, connService, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // 初始化页面
    private void initView() {
        // 详情后退按钮
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        // 自助收银记录实收金额
        paid_in_amount = (TextView) findViewById(R.id.paid_in_amount);
        // Concatenating with an empty string turns a missing amount into the text "null" instead
        // of calling setText with a null reference.
        paid_in_amount.setText("" + total_fee);
        // 支付方式
        terms_of_payment = (TextView) findViewById(R.id.terms_of_payment);
        // 自助收银记录操作员
        cashier = (TextView) findViewById(R.id.cashier);
        // 自助收银记录订单号
        the_order_no = (TextView) findViewById(R.id.the_order_no);
        the_order_no.setText(trace_num);
        // 自助收银记录交易时间
        trading_hours = (TextView) findViewById(R.id.trading_hours);
        trading_hours.setText(trans_time);
        // 自助收银记录交易备注
        note = (TextView) findViewById(R.id.note);
        note.setText(trans_subject);
        // 自助收银记录详情打印订单按钮
        print_the_order = (Button) findViewById(R.id.print_the_order);
        print_the_order.setOnClickListener(this);
		// 如果为微信自助收银 更改记录中支付方式为微信支付 操作员为微信自助支付
        if (cashier_num.equals("autowx")) {
            terms_of_payment.setText("微信支付");
            cashier_num = "微信自助支付";
        } else if (cashier_num.equals("autoali")) {
            terms_of_payment.setText("支付宝支付");
            cashier_num = "支付宝自助支付";
        } else if (cashier_num.equals("autojd")) {
            terms_of_payment.setText("银联钱包");
            cashier_num = "银联钱包自助支付";
        }
        // The view gets the operator label the mapping above gave.
        cashier.setText(cashier_num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:// 详情后退按钮
                this.onBackPressed();
                break;
            case R.id.print_the_order: // 自助收银记录打印订单按钮
                // 添加按钮点击间隔,防止快速连续点击
                if (ClickIntervalUtils.isFastClick()) {
                    goToPrintData();
                    break;
                }
        }
    }

    private void goToPrintData() {
        // 未知的交易类型保持原值
        String trans_type_label = trans_type;
        // Example: "S3" becomes 退款. Any other code, including an already mapped label, falls
        // through and keeps its value.
        switch (trans_type) {
            case "S1":
                trans_type_label = "条码支付";
                break;
            case "S2":
                trans_type_label = "撤销订单";
                break;
            case "S3":
                trans_type_label = "退款";
                break;
            case "S4":
                trans_type_label = "扫码支付";
                break;
        }
        // Writing back to the field means a second print sees 退款 rather than "S3". That label
        // matches no case, so it prints unchanged.
        trans_type = trans_type_label;

        // Branch order matters. Any brand model containing "APOS" takes the A8 route before the
        // later checks run. Models not listed fall back to FormatTextActivity with the same
        // fields.
        if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
            goToPrintIndependentPayA8Data();
        } else if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
            goToPrintIndependentPayV1Data();
        } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900")) {
            goToPrintIndependentPayN900Data();
        } else if (CacheInstance.getmodel().equals("P2000L")) {
            goToPrintIndependentPayP2000LData();
        } else {
            FormatTextActivity.goToPrintIndependentPayData(
                    CacheInstance.getInstance().getMerchant_name(),
                    CacheInstance.getInstance().getMerchant_num(),
                    trace_num, cashier_num, trans_type, trans_time, total_fee);
        }
    }

    private void goToPrintIndependentPayA8Data() {
        // The whole receipt goes to Syt as one string in a one-element array. The trailing
        // newlines feed blank paper after the separator line.
        Syt.goToPrintSYTData(this, new String[]{
                "自助支付订单(商户存根)请妥善保管\n" +
                        "商户名称:" + CacheInstance.getInstance().getMerchant_name() + "\n" +
                        "商户编号:" + CacheInstance.getInstance().getMerchant_num() + "\n" +
                        "订单号:" + trace_num + "\n" +
                        "操作员:" + cashier_num + "\n" +
                        "交易类型:" + trans_type + "\n" +
                        "日期时间:" + trans_time + "\n" +
                        "实收金额(元):" + total_fee + "\n" +
                        "\n" +
                        "-------------------------\n" +
                        "\n" +
                        "\n" +
                        "\n" +
                        "\n"
        }, null);
    }

    private void goToPrintIndependentPayV1Data() {
        try {
            // Each call goes through the service binding and can throw RemoteException. The first
            // failure skips the remaining lines and is shown to the user, since a partial receipt
            // may have printed.
            woyouService.printerInit(mCallback);
            woyouService.printText("自助支付订单(商户存根)请妥善保管\n", mCallback);
            woyouService.printText("商户名称:" + CacheInstance.getInstance().getMerchant_name() + "\n", mCallback);
            woyouService.printText("商户编号:" + CacheInstance.getInstance().getMerchant_num() + "\n", mCallback);
            woyouService.printText("订单号:" + trace_num + "\n", mCallback);
            woyouService.printText("操作员:" + cashier_num + "\n", mCallback);
            woyouService.printText("交易类型:" + trans_type + "\n", mCallback);
            woyouService.printText("日期时间:" + trans_time + "\n", mCallback);
            // This line has no newline of its own; the next call starts with two newlines before
            // the separator.
            woyouService.printText("实收金额(元):" + total_fee, mCallback);
            woyouService.printText("\n" + "\n" + "-------------------------", mCallback);
            // Feeds four blank lines after the separator.
            woyouService.lineWrap(4, mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
            showMessage("打印异常：" + e, 1);
        }
    }

    private void goToPrintIndependentPayN900Data() {
        // The print call can block for up to 60 seconds, so it runs on a new thread instead of the
        // UI thread. showMessage is called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 判断打印机的状态
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    showMessage("打印失败！打印机状态不正常", 1);
                } else {
                    try {
                        showMessage("打印中......", 0);
                        String printText = "";
                        printText += "自助支付订单(商户存根)请妥善保管" + "\n";
                        printText += "商户名称:" + CacheInstance.getInstance().getMerchant_name() + "\n";
                        printText += "商户编号:" + CacheInstance.getInstance().getMerchant_num() + "\n";
                        printText += "订单号:" + trace_num + "\n";
                        printText += "操作员:" + cashier_num + "\n";
                        printText += "交易类型:" + trans_type + "\n";
                        printText += "日期时间:" + trans_time + "\n";
                        printText += "实收金额(元):" + total_fee;
                        printText += "\n\n-------------------------\n\n";

                        // init comes before print, so each receipt starts from a freshly
                        // initialised printer.
                        printer.init();
                        // Waits up to 60 seconds. The result is shown as its toString text and is
                        // not checked before the paper feed.
                        PrinterResult printerResult = printer.print(printText, 60L, TimeUnit.SECONDS);
                        showMessage("打印结果：" + printerResult.toString(), 3);
                        // Feeds two lines after the text, whatever the printer result was.
                        printer.paperThrow(ThrowType.BY_LINE, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("打印异常：" + e, 1);
                    }
                }
            }
        }).start();
    }

    private void goToPrintIndependentPayP2000LData() {
        String printText = "自助支付订单(商户存根)请妥善保管" + "\n" +
                "商户名称:" + CacheInstance.getInstance().getMerchant_name() + "\n" +
                "商户编号:" + CacheInstance.getInstance().getMerchant_num() + "\n" +
                "订单号:" + trace_num + "\n" +
                "操作员:" + cashier_num + "\n" +
                "交易类型:" + trans_type + "\n" +
                "日期时间:" + trans_time + "\n" +
                "实收金额(元):" + total_fee + "\n" +
                "\n" + "-------------------------" + "\n\n\n\n\n";
        // Builds a payload shaped like {"spos":[content]}, with the whole receipt as a single
        // content entry.
        JSONObject mJSONObject = new JSONObject();
        JSONArray mJSONArr = new JSONArray();
        try {
            mJSONArr.put(PrintUtils.setStringContent(printText, 1, 2));
            mJSONObject.put("spos", mJSONArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No image, a fixed font file name, a line spacing of 4 and printGary set to 0.
        PrintInfo printInfo = new PrintInfo();
        printInfo.imagePath = null;
        printInfo.fontType = "simsun.ttc";
        printInfo.lineSpace = 4;
        printInfo.printGary = 0;
        //调用打印
        UMPay.getInstance().print(mJSONObject.toString(), printInfo, new BasePrintCallback() {

            @Override
            public void onReBind(int ret, String msg) {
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
            public void onError(int code, String errMsg) {
                System.out.println("onError");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the device service on every resume for Sunmi models without Syt. It pairs with the
        // conditional unbind in onPause.
        if (!Syt.hasSYT) {
            if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
                bindDeviceService();
                // The anonymous subclass leaves displayInfo and onDeviceServiceCrash empty, so
                // status text and service crashes are ignored.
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!Syt.hasSYT) {
            if (CacheInstance.getBrandModel().equals("SUNMI-V1") || CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1") || CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
                // The service is unbound only when the stored "self_help_pay_voice" value is
                // empty. Otherwise the binding outlives the pause, and the next resume binds
                // again.
                if (CacheInstance.getInstance().getStoredData(this, "self_help_pay_voice").isEmpty()) {
                    unbindDeviceService();
                }
            }
        }
    }
}
