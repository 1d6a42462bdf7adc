/*
 * Shows one order's details and lets the cashier act on the order: refund it, thaw or settle a
 * deposit, edit the remark and room, query the payment status, and reprint the receipt. onResume
 * rebinds the views and calls getOrderDetailInfo. Its success callback fills shared fields
 * (totalFee, refundFee, orderType, payClient, the pos_* values, and others), and the click
 * handlers later copy those fields into intents for the refund and pre-authorization screens.
 * Printing chooses a path by device model: most models fetch a server-formatted receipt in
 * goToGetPic and pass its lines to a model-specific printer. Results from the external cashier app
 * come back in onActivityResult under request code 920 and are reported through getPayByCardData.
 * Every network call is asynchronous, so field values depend on which responses have already
 * arrived.
 */
package com.yl.shuazhanggui.activity.bills;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.refund.ConfirmRefundActivity;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.ConfirmPaymentOrThawingActivity;
import com.yl.shuazhanggui.adapter.AdapterOfflineChargeSheet2;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.json.OrderDetaiInfoResult;
import com.yl.shuazhanggui.json.OrderDetaiInfoResult2;
import com.yl.shuazhanggui.json.PayByCardGetOrderNumResult;
import com.yl.shuazhanggui.json.PrintPictureResult;
import com.yl.shuazhanggui.json.QueryRemarkResult;
import com.yl.shuazhanggui.json.RemarkResult;
import com.yl.shuazhanggui.json.Result;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.ListViewForScrollView;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.DateFormat;
import com.yl.shuazhanggui.mytools.DateUtils;
import com.yl.shuazhanggui.n900.N900Printer;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineChargeSheetDetailsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared HTTP helper taken from OkHttpHelper.getInstance(); onDestroy sets it to null.
     */
    private OkHttpHelper mHttpHelper;
    private ImageButton button_back;
    private TextView amount;//金额
    private TextView preferential ;
    private TextView order_number;//订单编号
    private TextView payment_method;//支付方式
    private TextView refund;//退款
    private TextView refund_amount;//退款金额
    private TextView preferential_amount;//优惠金额
    private TextView trading_time;//交易时间
    private TextView cashier;//收银员
    private TextView alipay_order_no;//支付宝订单号
    private TextView authorization_number;//授权号
    private TextView room; //房间
    private TextView remark; //备注
    private TextView alipay_order_no_title;//支付宝订单号标题
    private TextView authorization_number_title;//授权号标题
    private Button order_enquiry;//订单查询按钮
    private Button print_the_order;//补打小票按钮
    /**
     * One Intent object is reused for every screen launch in this class, so extras put for an
     * earlier launch are still present on later launches unless a later launch overwrites the same
     * key.
     */
    private Intent intent = new Intent();
    private LinearLayout print_space;//打印
    private String print_contents="";//打印内容
    private  ListViewForScrollView lv_for_scroll;
    /**
     * Backing list of related order records for the adapter. getOrderDetailInfo clears and refills
     * it in place, so the adapter keeps the same list reference.
     */
    private ArrayList<OrderDetaiInfoResult.ResultDataBean.OrderRelateListBean> records=new ArrayList<>();
    private AdapterOfflineChargeSheet2 adapterOfflineChargeSheet2;
    /**
     * Order number read from the launching intent; it is the key for every detail, print, remark
     * and query request.
     */
    private String orderNum="";
    private String merchantNum="";
    private String termid="";
    /**
     * Starts as merchantNum in onCreate and is replaced by the order's own merchant number after
     * each successful detail load. It goes into the refund and pre-auth extras and is the prefix
     * of order_no when printing or reprinting.
     */
    private String ordermerchantNum;
    private String message_remark="";
    private ImageView lv;
    private SwipeRefreshLayout srf_ll;
    /**
     * Sent as the forceRefresh parameter. onResume and onRefresh set it to "true" before
     * requesting, so requests in the shown flow send "true".
     */
    private String forceRefresh=" false";
    /**
     * Order type code from the detail response; values 1 to 9 are mapped to orderTypeTitle and
     * also select which action buttons appear.
     */
    private int orderType;
    /**
     * Pay client code from the detail response. The value 7 changes both the refund-button rule
     * and the N910/N900 print path.
     */
    private int payClient;
    private Button thaw,payment;
    /**
     * Decimal strings from the detail response. They are parsed with Double.valueOf to get the
     * refundable amount, so the handlers that use them depend on a detail load having already set
     * them.
     */
    private String totalFee;//总金额
    private String refundFee;//退款金额
    private TextView star_pos_tv;//星pos按钮
    private String DynamicType;
    /**
     * Set in onCreate from the print_qrcode_options stored value: a non-empty value gives "0", and
     * an empty value gives "1".
     */
    private String quickMark="1";
    /**
     * Order number of the first related record, used as trace_num for the refund screen and as
     * out_transaction_id when placing a refund order.
     */
    private String refund_order_number="";
    private String token="";
    /**
     * Left empty for order types 1 and 2, and "freezepay_1" for all other types.
     * getRefundOrderNumber uses it to skip the same-day branch.
     */
    private String client_type="";
    private String orderTypeTitle="";
    private String trans_type;
    private String start_trading_time="";
    private String pos_freeze_txt="";
    private String cashierNumber="";
    private String orderTitle="";
    private String orderNumChannel="";
    /**
     * Filled from the order's dataExtra JSON and forwarded to the refund, pre-auth and reprint
     * flows.
     */
    private String pos_reference_number="";//刷卡：系统跟踪号
    private String pos_authorize_code="";// pos授权码
    private String pos_flow_id="";// pos批次流水号
    private Printer printer;
    private boolean print;
    private N900Device n900Device;
    private Bitmap printPicture;
    private String pos_order_num="";
    /**
     * Millisecond values compared in getRefundOrderNumber: sec is the order's start time and today
     * is what DateUtils.getDateToTime returns for the current date.
     */
    private long sec=0,today=0;
    /**
     * Filled from the external cashier app's result in onActivityResult and then posted by
     * getPayByCardData.
     */
    private String traceNo="";
    private String cardNo="";
    private String pos_amount="";
    /**
     * Holds the reformatted transaction time in getPayByCardData. If parsing fails, it keeps its
     * earlier value (null at first), and that value is what gets posted.
     */
    private String time;//交易时间
    private String transTime;//交易时间
    private String transBuyerId;//买家ID
    /**
     * Set to "N910" in onActivityResult and posted as mch_type.
     */
    String card_passageway="";
    /**
     * Out transaction id returned by the PlaceOrder call. getPayByCardData reuses it as
     * outOrderNo.
     */
    private String outOrderNo;
    /**
     * Created and initialized in onResume only for the brand models listed there; goToPrintA8Data
     * uses it.
     */
    private PrinterImpl printer2 ;

    /**
     * Tracks only the dialog from PromptDialog, so onDestroy can dismiss it. The edit dialogs and
     * PromptDialogAndFinish use local dialogs instead.
     */
    private Dialog dialog;

    /**
     * Reads the order keys, binds the views, prepares the printer and sets quickMark. The detail
     * data itself is loaded in onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_charge_sheet_details);

        mHttpHelper = OkHttpHelper.getInstance();
        orderNum = getIntent().getStringExtra("orderNum");
        merchantNum = getIntent().getStringExtra("merchantNum");

        // Binds the views before anything uses them. onResume calls initView again on every
        // resume.
        initView();
        initPrinter();

        ordermerchantNum = merchantNum;

        //是否开启打印二维码 是 0 否 1
        if(!CacheInstance.getInstance().getStoredData(this,"print_qrcode_options").isEmpty()){
            quickMark="0";
        }else {
            quickMark="1";
        }
        // When print is set, printing starts here, before any detail load, so goToPrintData still
        // sees payClient and orderType at their initial values.
        if (print) {
            goToPrintData();
        }
    }

    /**
     * For the "N910" and "N900" models, takes printer from the N900Device singleton. For the
     * listed brand models without Syt.hasSYT, starts and binds the woyou service through
     * connService. On all other models printer stays unset.
     */
    private void initPrinter() {
        if(CacheInstance.getmodel().equals("N910")||CacheInstance.getmodel().equals("N900")){
            n900Device = N900Device.getInstance(this);
            printer = n900Device.getPrinter();
        }else if((CacheInstance.getBrandModel().equals("SUNMI-V1")||
                CacheInstance.getBrandModel().equals("SUNMI-t1host")
                ||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N"))&&(!Syt.hasSYT)){
            // A local Intent is used here so the shared intent field gets no service package or
            // action.
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            // The service is started before it is bound. A started service keeps running after
            // unbinding until it is stopped, so the unbind in onPause does not end it.
            startService(intent);
            bindService(intent, connService, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks on the back, query/refund, payment, thaw, print, remark and room
        // views; the remark and room icons share their text's handler.
        switch (view.getId()){
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.order_enquiry:
                // The action runs only when ClickIntervalUtils.isFastClick() returns true, which
                // throttles repeated taps.
                if(ClickIntervalUtils.isFastClick()){
                    // The button label decides the action; getOrderDetailInfo sets it to 退款
                    // (refund) for paid orders and 查询 (query) for orders with status 0.
                    if(order_enquiry.getText().toString().equals("退款")){
                        onevent("order_detail_refund");
                        // Refundable amount is total minus already refunded. For example, "100.00"
                        // minus "30.50" gives 69.5, which the 0.00 pattern sends as "69.50".
                        double refundable_amount = Double.valueOf(totalFee) - Double.valueOf(refundFee);
                        intent.setClass(this, ConfirmRefundActivity.class);
                        intent.putExtra("trace_num", refund_order_number);
                        intent.putExtra("total_fee", totalFee);
                        intent.putExtra("refundable_amount", new DecimalFormat("0.00").format(refundable_amount));
                        intent.putExtra("merchant_num",ordermerchantNum);
                        intent.putExtra("orderType",String.valueOf(orderType));
                        intent.putExtra("client_type",client_type);
                        intent.putExtra("token",token);
                        intent.putExtra("payClient",payClient);
                        intent.putExtra("start_trading_time",start_trading_time);
                        intent.putExtra("orderTitle",orderTitle);
                        intent.putExtra("orderNumChannel",orderNumChannel);
                        intent.putExtra("pos_reference_number",pos_reference_number);
                        intent.putExtra("pos_authorize_code",pos_authorize_code);
                        intent.putExtra("pos_flow_id",pos_flow_id);
                        intent.putExtra("transBuyerId",transBuyerId);
                        intent.putExtra("transTime",transTime);
                        startActivity(intent);
                    }else if(order_enquiry.getText().toString().equals("查询")){
                        onevent("order_detail_search");
                        getQueryStatusData();
                    }
                }
                break;
            // Opens the pre-authorization screen in "payment" mode. Unlike the refund path,
            // trace_num here is orderNum, and dynamic_type carries payClient as a string.
            case R.id.payment:
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                if(ClickIntervalUtils.isFastClick()) {
                    intent.setClass(this, ConfirmPaymentOrThawingActivity.class);
                    intent.putExtra("trace_num", orderNum);
                    intent.putExtra("total_fee", totalFee);
                    intent.putExtra("refundable_amount",decimalFormat.format(Double.valueOf(totalFee)-Double.valueOf(refundFee)));
                    intent.putExtra("merchant_num",ordermerchantNum);
                    intent.putExtra("dynamic_type",payClient+"");
                    intent.putExtra("pre_authorization_state","payment");
                    intent.putExtra("pos_reference_number",pos_reference_number);
                    intent.putExtra("pos_authorize_code",pos_authorize_code);
                    intent.putExtra("pos_flow_id",pos_flow_id);
                    intent.putExtra("transBuyerId",transBuyerId);
                    intent.putExtra("transTime",transTime);
                    // Only the empty string is excluded here, so a null pos_freeze_txt is still
                    // put as a null extra.
                    if(!"".equals(pos_freeze_txt)) {
                        intent.putExtra("pos_freeze_txt", pos_freeze_txt);
                    }
                    startActivity(intent);
                }
                break;
            // Same extras as the payment case, but pre_authorization_state is "thawing".
            case R.id.thaw:
                DecimalFormat decimalFormat1 = new DecimalFormat("0.00");
                if(ClickIntervalUtils.isFastClick()) {
                    intent.setClass(this, ConfirmPaymentOrThawingActivity.class);
                    intent.putExtra("trace_num", orderNum);
                    intent.putExtra("total_fee", totalFee);
                    intent.putExtra("refundable_amount",decimalFormat1.format(Double.valueOf(totalFee)-Double.valueOf(refundFee)));
                    intent.putExtra("merchant_num",ordermerchantNum);
                    intent.putExtra("dynamic_type",payClient+"");
                    intent.putExtra("pre_authorization_state","thawing");
                    intent.putExtra("pos_reference_number",pos_reference_number);
                    intent.putExtra("pos_authorize_code",pos_authorize_code);
                    intent.putExtra("pos_flow_id",pos_flow_id);
                    intent.putExtra("transBuyerId",transBuyerId);
                    intent.putExtra("transTime",transTime);
                    if(!"".equals(pos_freeze_txt)) {
                        intent.putExtra("pos_freeze_txt", pos_freeze_txt);
                    }
                    startActivity(intent);
                }
                break;
            case  R.id.print_the_order:
                onevent("order_detail_print");
                // Card-swipe orders (the title contains 刷卡, "card swipe") skip the click throttle.
                // On "APOS" or "SUNMI-NO" models, the receipt is reprinted through
                // Syt.reprintTicket using the merchant number followed by the order number; all
                // other models go through goToPrintData.
                if(orderTitle.indexOf("刷卡")>=0) {
                    if ((CacheInstance.getBrandModel().indexOf("APOS") >=0)||CacheInstance.getBrandModel().equals("SUNMI-NO")) {
                        Syt.reprintTicket(this,ordermerchantNum+orderNum,pos_reference_number,pos_flow_id);
                    } else {
                        goToPrintData();
                    }

                }else {

                    // Non-card orders are throttled the same way as the other buttons.
                    if (ClickIntervalUtils.isFastClick()) {
                        goToPrintData();
                    }
                }
                break;
            case R.id.remark:
            // The icon and the text open the same remark dialog.
            case R.id.remarkic:
                onevent("order_detail_note");
                editRemarkDialog();
                break;
            case R.id.room:
            case R.id.roomic:
                onevent("order_detail_room");
                editRoomDialog();
                break;
        }
    }

    /**
     * 生成退款订单号，并调起新大陆收银程序
     */
    private void getRefundOrderNumber(final String clientType) {
        // Posts a PlaceOrder request that passes refund_order_number as out_transaction_id. On a
        // SUCCESS response with a non-blank id, it stores the id in outOrderNo and launches the
        // external cashier app for a result under request code 920. A failed request, an error, or
        // a blank id launches nothing.
        mHttpHelper = OkHttpHelper.getInstance();
        String url = HttpPath.httpPath3()+"unipay/PlaceOrder?";
        Map<String, String> params = new HashMap<>();
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        params.put("create_status","000");
        params.put("cashier_num",CacheInstance.getInstance().getCashier_num());
        params.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        params.put("out_transaction_id",refund_order_number);
        // In debug builds, the URL and the parameter map are printed to standard output.
        if(HttpPath.isDebug){
            System.out.println("Bundle==="+url+params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<PayByCardGetOrderNumResult>(this) {

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
            }

            @Override
            public void onSuccess(Response response, PayByCardGetOrderNumResult payByCardGetOrderNumResult) {
                if(payByCardGetOrderNumResult != null && "SUCCESS".equals(payByCardGetOrderNumResult.getResult_code())){
                    outOrderNo = payByCardGetOrderNumResult.getOut_transaction_id();
                    // A blank id ends the flow here, and nothing is launched.
                    if(!outOrderNo.trim().isEmpty()){
                        try {
                            Calendar calendar = Calendar.getInstance();
                            // If start_trading_time does not match yyyy-MM-dd HH:mm:ss, parse
                            // throws before sec and today are assigned. Both then keep their
                            // earlier values (0 and 0 the first time), so today > sec is false and
                            // the same-day branch is taken.
                            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start_trading_time));
                            sec = calendar.getTimeInMillis();
                            today = DateUtils.getDateToTime(new Date());
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                        // An order started on an earlier day has a smaller sec than today and
                        // takes the return branch, whose proc_cd is 500000. A same-day order takes
                        // the void branch, whose proc_cd is 200000, unless client_type is
                        // "freezepay_1"; in that case nothing is launched.
                        if(today > sec){
                            // 非当天交易：退货
                            intent.setComponent(new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity"));
                            Bundle bundle = new Bundle();
                            bundle.putString("msg_tp", "0200");
                            bundle.putString("pay_tp","0");
                            bundle.putString("proc_tp","00");
                            bundle.putString("proc_cd","500000");
                            bundle.putString("order_no",outOrderNo);
                            bundle.putString("appid", getPackageName());
                            intent.putExtras(bundle);
                            // The code 920 must match the check in onActivityResult, which reads
                            // the app's reply.
                            startActivityForResult(intent, 920);
                        }else if(!clientType.equals("freezepay_1")){
                            // 当天交易：撤销
                            intent.setComponent(new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity"));
                            Bundle bundle = new Bundle();
                            bundle.putString("msg_tp", "0200");
                            bundle.putString("pay_tp","0");
                            bundle.putString("proc_tp","00");
                            bundle.putString("proc_cd","200000");
                            bundle.putString("order_no",outOrderNo);
                            bundle.putString("appid", getPackageName());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 920);
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, String errorMsg, Exception e) {
            }
        });
    }

    /**
     * Runs from both onCreate and every onResume. Each run looks up the views again, hides the
     * optional rows and the thaw and payment buttons, and attaches a new adapter over the same
     * records list. A later detail load then shows only what applies to the current order.
     */
    private void initView(){
        print_space= (LinearLayout)findViewById(R.id.print_space);
        button_back= (ImageButton)findViewById(R.id.button_back);
        button_back.setOnClickListener(this);

        amount= (TextView)findViewById(R.id.amount);
        preferential= (TextView)findViewById(R.id.preferential);
        preferential.setVisibility(View.GONE);
        refund= (TextView)findViewById(R.id.refund);
        refund.setVisibility(View.GONE);
        alipay_order_no_title= (TextView)findViewById(R.id.alipay_order_no_title);
        alipay_order_no_title.setVisibility(View.GONE);
        authorization_number_title= (TextView)findViewById(R.id.authorization_number_title);
        authorization_number_title.setVisibility(View.GONE);
        payment_method= (TextView)findViewById(R.id.payment_method);
        cashier= (TextView)findViewById(R.id.cashier);
        order_number= (TextView)findViewById(R.id.order_number);
        preferential_amount= (TextView)findViewById(R.id.preferential_amount);
        preferential_amount.setVisibility(View.GONE);
        refund_amount= (TextView)findViewById(R.id.refund_amount);
        refund_amount.setVisibility(View.GONE);
        alipay_order_no= (TextView)findViewById(R.id.alipay_order_no);
        alipay_order_no.setVisibility(View.GONE);
        authorization_number= (TextView)findViewById(R.id.authorization_number);
        authorization_number.setVisibility(View.GONE);
        trading_time= (TextView)findViewById(R.id.trading_time);
        remark = (TextView) findViewById(R.id.remark);
        remark.setOnClickListener(this);
        room = (TextView) findViewById(R.id.room);
        room.setOnClickListener(this);
        order_enquiry= (Button)findViewById(R.id.order_enquiry);
        order_enquiry.setOnClickListener(this);
        thaw= (Button)findViewById(R.id.thaw);
        thaw.setVisibility(View.GONE);
        thaw.setOnClickListener(this);
        payment= (Button)findViewById(R.id.payment);
        payment.setVisibility(View.GONE);
        payment.setOnClickListener(this);
        print_the_order= (Button)findViewById(R.id.print_the_order);
        print_the_order.setOnClickListener(this);
        lv_for_scroll=(ListViewForScrollView)findViewById(R.id.lv_for_scroll);
        // The adapter wraps the records field itself, which is why getOrderDetailInfo refills that
        // list instead of replacing it.
        adapterOfflineChargeSheet2 = new AdapterOfflineChargeSheet2(this,records,true);
        lv_for_scroll.setAdapter(adapterOfflineChargeSheet2);
        lv = (ImageView) findViewById(R.id.lv);
        srf_ll = (SwipeRefreshLayout) findViewById(R.id.srf_ll);
        // A pull-to-refresh calls onRefresh, which forces a reload of the details.
        srf_ll.setOnRefreshListener(this);
        findViewById(R.id.remarkic).setOnClickListener(this);
        findViewById(R.id.roomic).setOnClickListener(this);
    }

    /*
    查询
     */
    private void getQueryStatusData() {
        // Queries the payment status with the unipay.acquire.query service and shows result_msg in
        // a blue prompt. It does not update any field or view on the screen; a null result shows
        // nothing.
        String url = HttpPath.httpPath3()+"unipay/?";
        Map<String,String> params = new HashMap<>();
        params.put("service","unipay.acquire.query");
        params.put("trace_num",orderNum);
        params.put("merchant_num",merchantNum);
        params.put("forceRefresh",forceRefresh);
        if(HttpPath.isDebug){
            System.out.println("==="+url+params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<OrderDetaiInfoResult2>(this) {

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
            }

            @Override
            public void onSuccess(Response response, OrderDetaiInfoResult2 orderDetaiInfoResult) {
                if (orderDetaiInfoResult ==null){
                }else {
                    PromptDialog(orderDetaiInfoResult.getResult_msg(),3);
                }
            }

            @Override
            public void onError(Response response, int code, String errorMsg, Exception e) {
            }
        });
    }

    /**
     * 修改备注
     */
    private void editRemarkDialog(){
        // Builds a remark editor from the shared dialog_edit_remark layout. Cancel only closes it.
        // Complete closes it and sends the trimmed text to getEditRemarkContentData, which shows
        // it at once and posts it.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_remark, null);
        final EditText edit_remark_content = (EditText)layout.findViewById(R.id.edit_remark_content);
        final Button cancle_btn = (Button) layout.findViewById(R.id.cancel);
        final Button complete_btn = (Button) layout.findViewById(R.id.complete);
        TextView edit_remark_title = (TextView) layout.findViewById(R.id.edit_remark_title);
        edit_remark_title.setText("备注：");
        // 主要是调节这个的宽高
        layout.setMinimumWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        // A local dialog is not stored in the dialog field, so onDestroy does not dismiss it.
        final Dialog dialog = new Dialog(this);
        // A fully transparent window background, so only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window feature has to be requested before setContentView adds content to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // 宽度
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The width is applied after show() so that it overrides the wrap-content size. The height
        // is left as it was.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);

        edit_remark_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touch handling to the EditText itself.
                return false;
            }
        });

        edit_remark_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Puts the cursor at the end of the text, spaces included, so a space typed
                // between words stays before the next character. setSelection does not change
                // the text, so this listener is not triggered again.
                edit_remark_content.setSelection(s.length());

            }
        });

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Trailing spaces are removed before the remark is shown and posted.
                getEditRemarkContentData(edit_remark_content.getText().toString().trim());

            }
        });
    }

    /**
     * 修改桌台
     */
    private void editRoomDialog(){
        // Same dialog as editRemarkDialog, titled for a room number. On Complete it shows the room
        // row with the trimmed text before sending it to getEditRoomContentData.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_edit_remark, null);
        final EditText edit_remark_content = (EditText)layout.findViewById(R.id.edit_remark_content);
        final Button cancle_btn = (Button) layout.findViewById(R.id.cancel);
        final Button complete_btn = (Button) layout.findViewById(R.id.complete);
        TextView edit_remark_title = (TextView) layout.findViewById(R.id.edit_remark_title);
        edit_remark_title.setText("房间号：");
        // 主要是调节这个的宽高
        layout.setMinimumWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // 宽度
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);

        edit_remark_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        edit_remark_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edit_remark_content.setSelection(s.length());

            }
        });

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The room row may have been hidden by the detail load when the order had no room,
                // so it is made visible first.
                room.setVisibility(View.VISIBLE);
                room.setText(edit_remark_content.getText().toString().trim());
                dialog.dismiss();
                getEditRoomContentData(edit_remark_content.getText().toString().trim());

            }
        });
    }


    /**
     * 获取交易订单修改桌台
     */
    private void getEditRoomContentData(final String room_num){
        /*
        把房间号显示到textview上
         */
        room.setText(room_num);
        // Posts traceNum and roomNum. The text is already shown before the reply arrives; a
        // non-SUCCESS reply or a failed request only shows a message, and the displayed room is
        // not changed back.
        String url =HttpPath.httpPath5()+"checkstand/v3/changeRoomNum?";
        Map<String, String> params = new HashMap<>();

        // The key is traceNum here, while the remark request uses orderNum and merchantNum.
        params.put("traceNum",orderNum);
        params.put("roomNum",room_num);

        if(HttpPath.isDebug){
            System.out.println("===="+url+params);
        }

        mHttpHelper.post(url, params, new FBSimpleCallBack<RemarkResult>(this) {

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                BToast.show("服务端连接异常！");
            }

            @Override
            public void onSuccess(Response response, RemarkResult remarkResult) {

                if(remarkResult == null ){//如果返回的是空
                }else if(!remarkResult.getResultCode().equals("SUCCESS")){//失败
                    BToast.show(remarkResult.getResultMsg());
                }
            }

            @Override
            public void onError(Response response, int code, String errorMsg, Exception e) {
                BToast.show(errorMsg);
            }
        });
    }
    /**
     * 获取交易订单备注
     */
    private void getEditRemarkContentData(final String remark){
        /*
        把备注显示到textview上
         */
        this.remark.setText(remark);
        // Shows the new remark right away (this.remark is the view, remark is the parameter) and
        // then posts it with the order and merchant numbers. On SUCCESS the text, with a leading
        // space, is passed to LeftPictureLeftAlignmentMethod; any other result code shows the
        // server message, and a failed request shows a message too.
        String url =HttpPath.httpPath5()+"checkstand/v3/updateRemark?";
        Map<String, String> params = new HashMap<>();

        params.put("orderNum",orderNum);
        params.put("merchantNum",merchantNum);
        params.put("remark",remark);

        if(HttpPath.isDebug){
            System.out.println("===="+url+params);
        }

        mHttpHelper.post(url, params, new FBSimpleCallBack<RemarkResult>(this) {

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                BToast.show("服务端连接异常！");
            }

            @Override
            public void onSuccess(Response response, RemarkResult remarkResult) {

                if(remarkResult == null ){//如果返回的是空
                }else if(remarkResult.getResultCode().equals("SUCCESS")){
                    LeftPictureLeftAlignmentMethod( " "+remark);
                }
                else {
                    BToast.show(remarkResult.getResultMsg());
                }
            }

            @Override
            public void onError(Response response, int code, String errorMsg, Exception e) {
                BToast.show(errorMsg);
            }
        });
    }
    /**
     * 查询备注数据
     */
    private void getQueryRemarkData(){
        // Posts an empty parameter map to the memo display endpoint. Only when the result reports
        // success and the memo is non-empty is the memo, with a leading space, passed to
        // LeftPictureLeftAlignmentMethod.
        String url =HttpPath.httpPath2()+"?g=AppApi&m=Remarks&a=memo_display";
        HashMap<String, String> params = new HashMap<>();
        mHttpHelper.post(url, params, new FBSimpleCallBack<QueryRemarkResult>(this) {

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
            }

            @Override
            public void onSuccess(Response response, QueryRemarkResult queryRemarkResult) {

                if(queryRemarkResult.is_success() ){
                    if(queryRemarkResult.getResult_data().getMemo()!=null && !queryRemarkResult.getResult_data().getMemo().isEmpty()) {
                        LeftPictureLeftAlignmentMethod( " "+queryRemarkResult.getResult_data().getMemo());
                    }
                }
            }

            @Override
            public void onError(Response response, int code, String errorMsg, Exception e) {

            }
         });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh forces a server refresh before reloading the details.
        forceRefresh = "true";
        getOrderDetailInfo();
    }

    private void getOrderDetailInfo() {
        // Loads the order and fills every display field and the shared state that the click
        // handlers and print paths read. A null result does nothing. A non-SUCCESS code shows the
        // server message. SUCCESS, a non-SUCCESS code and a failed request all stop the refresh
        // spinner; a failed request also shows a message.
        String url = HttpPath.httpPath5()+"checkstand/v3/orderdetail?";
        Map<String,String> params = new HashMap<>();
        params.put("orderNum",orderNum);
        params.put("merchantNum",merchantNum);
        params.put("forceRefresh",forceRefresh);
        if(HttpPath.isDebug){
            System.out.println("==="+url+params);
        }
        mHttpHelper.post(url, params, new FBSimpleCallBack<OrderDetaiInfoResult>(this) {

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                srf_ll.setRefreshing(false);
                BToast.show("服务端连接异常！");
            }

            @Override
            public void onSuccess(Response response, OrderDetaiInfoResult orderDetaiInfoResult) {
                if (orderDetaiInfoResult ==null){
                }else if (orderDetaiInfoResult.getResultCode().equals("SUCCESS")){

                    if(srf_ll.isRefreshing()){
                        srf_ll.setRefreshing(false);
                    }



                    // The contents are replaced in place, and then the adapter is notified to
                    // redraw.
                    records.clear();
                    records.addAll(orderDetaiInfoResult.getResultData().getOrderRelateList());
                    adapterOfflineChargeSheet2.notifyDataSetChanged();
                    amount.setText("￥"+orderDetaiInfoResult.getResultData().getOrder().getTotalFee());
                    totalFee = orderDetaiInfoResult.getResultData().getOrder().getTotalFee();
                    payment_method.setText(orderDetaiInfoResult.getResultData().getOrder().getOrderTitle());
                    order_number.setText(orderDetaiInfoResult.getResultData().getOrder().getOrderNum());
                    refundFee = orderDetaiInfoResult.getResultData().getOrder().getRefundFee();
                    cashier.setText(orderDetaiInfoResult.getResultData().getOrder().getCashierNum());
                    cashierNumber = orderDetaiInfoResult.getResultData().getOrder().getCashierNum();
                    message_remark =  orderDetaiInfoResult.getResultData().getOrder().getRemark();
                    // The refund amount text is set only when the refunded amount is above zero.
                    if(Double.valueOf(orderDetaiInfoResult.getResultData().getOrder().getRefundFee())>0){
                        refund_amount.setText(orderDetaiInfoResult.getResultData().getOrder().getRefundFee());
                    }
                    trading_time.setText(orderDetaiInfoResult.getResultData().getOrder().getTransStart());
                    start_trading_time = orderDetaiInfoResult.getResultData().getOrder().getTransStart();
                    ordermerchantNum = orderDetaiInfoResult.getResultData().getOrder().getMerchantNum();
                    orderType = orderDetaiInfoResult.getResultData().getOrder().getOrderType();
                    payClient = orderDetaiInfoResult.getResultData().getOrder().getPayClient();
                    orderTitle = orderDetaiInfoResult.getResultData().getOrder().getOrderTitle();
                    orderNumChannel = orderDetaiInfoResult.getResultData().getOrder().getOrderNumChannel();
                    // dataExtra is JSON text. A missing pos key reads as an empty string; only text
                    // that is not JSON throws, and that exception is only logged.
                    if(orderDetaiInfoResult.getResultData().getOrder().getDataExtra()!=null){
                        if (HttpPath.isDebug) {
                            System.out.println("==" +orderDetaiInfoResult.getResultData().getOrder().getDataExtra());
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(orderDetaiInfoResult.getResultData().getOrder().getDataExtra());
                            pos_reference_number = jsonObject.optString("pos_reference_number");
                            pos_flow_id = jsonObject.optString("pos_flow_id");
                            pos_authorize_code = jsonObject.optString("pos_authorize_code");
                            transBuyerId = orderDetaiInfoResult.getResultData().getOrder().getTransBuyerId();
                            transTime = orderDetaiInfoResult.getResultData().getOrder().getTransTime();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Taken from the first related record; an empty list leaves both as they were.
                    if(!orderDetaiInfoResult.getResultData().getOrderRelateList().isEmpty()){
                        refund_order_number = orderDetaiInfoResult.getResultData().getOrderRelateList().get(0).getOrderNum();
                        token = orderDetaiInfoResult.getResultData().getOrderRelateList().get(0).getToken();
                    }
                    // orderType is an int turned into a string for this comparison. Types 1 and 2
                    // clear client_type, and every other type marks the order as "freezepay_1".
                    if("1".equals(orderDetaiInfoResult.getResultData().getOrder().getOrderType()+"")||"2".equals(orderDetaiInfoResult.getResultData().getOrder().getOrderType()+"")){
                        client_type = "";
                    }else {
                        client_type = "freezepay_1";
                    }
                    trans_type = orderDetaiInfoResult.getResultData().getOrder().getOrderTitle();
                    pos_freeze_txt = orderDetaiInfoResult.getResultData().getOrder().getPosFreezeTxt();

                    // Maps the type code to the title printed on receipts. A code outside 1 to 9
                    // leaves the title from the previous load.
                    switch (orderType){
                        case 1:
                            orderTypeTitle="支付";
                            break;
                        case 2:
                            orderTypeTitle="退款";
                            break;
                        case 3:
                            orderTypeTitle="撤消";
                            break;
                        case 4:
                            orderTypeTitle="押金冻结（预授权）";
                            break;
                        case 5:
                            orderTypeTitle="押金解冻（预授权解冻）";
                            break;
                        case 6:
                            orderTypeTitle="押金冻结撤消";
                            break;
                        case 7:
                            orderTypeTitle="押金支付（预授权转支付）";
                            break;
                        case 8:
                            orderTypeTitle="押金支付退款（预授权转支付后退款）";
                            break;
                        case 9:
                            orderTypeTitle="押金支付撤消";
                            break;
                    }


                    // Status 2 shows the print button and, depending on the type, a refund button
                    // or the thaw and payment buttons. Status 0 turns the same button into a query
                    // button. Any other status leaves the buttons as initView and the layout set
                    // them.
                    if(orderDetaiInfoResult.getResultData().getOrder().getStatus() == 2){
                        print_the_order.setVisibility(View.VISIBLE);
                        switch (orderDetaiInfoResult.getResultData().getOrder().getOrderType()){
                            case 1:
                                // Refund is offered only while the refunded amount is below the
                                // total. A total of 50 with 20 refunded shows the button; 50
                                // refunded out of 50 hides it.
                                if(Double.valueOf(orderDetaiInfoResult.getResultData().getOrder().getRefundFee())<Double.valueOf(orderDetaiInfoResult.getResultData().getOrder().getTotalFee())) {
                                    // A payment with payClient 7 shows refund only when
                                    // CacheInstance reports a POS device; every other payment
                                    // always shows it.
                                    if(orderDetaiInfoResult.getResultData().getOrder().getOrderType() == 1&&orderDetaiInfoResult.getResultData().getOrder().getPayClient() == 7) {
                                        if(CacheInstance.getInstance().isPOS()) {
                                            order_enquiry.setText("退款");
                                            order_enquiry.setVisibility(View.VISIBLE);
                                        }else {
                                            order_enquiry.setVisibility(View.GONE);
                                        }
                                    }else {
                                        order_enquiry.setText("退款");
                                        order_enquiry.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    order_enquiry.setVisibility(View.GONE);
                                }
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4://押金冻结（预授权）
                             // Thaw and payment appear only while part of the deposit remains. For
                             // example, a total of 100 with 0 refunded leaves 100 and shows both;
                             // 100 with 100 refunded leaves 0 and shows neither.
                             if((Double.valueOf(totalFee)-Double.valueOf(refundFee))>0){
                                thaw.setVisibility(View.VISIBLE);
                                payment.setVisibility(View.VISIBLE);
                             }
                                break;
                            case 5://押金解冻（预授权解冻）
                                break;
                            case 6://押金冻结撤消
                                break;
                            case 7:
                                if(Double.valueOf(orderDetaiInfoResult.getResultData().getOrder().getRefundFee())<Double.valueOf(orderDetaiInfoResult.getResultData().getOrder().getTotalFee())) {
                                    // In this case the order type is 7, so the inner test goes to
                                    // the else branch and the refund button is shown whenever
                                    // something is left to refund.
                                    if(orderDetaiInfoResult.getResultData().getOrder().getOrderType() == 1&&orderDetaiInfoResult.getResultData().getOrder().getPayClient() == 7) {
                                        if(CacheInstance.getInstance().isPOS()) {
                                            order_enquiry.setText("退款");
                                            order_enquiry.setVisibility(View.VISIBLE);
                                        }else {
                                            order_enquiry.setVisibility(View.GONE);
                                        }
                                    }else {
                                        order_enquiry.setText("退款");
                                        order_enquiry.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    order_enquiry.setVisibility(View.GONE);
                                }
                                break;
                            case 8:
                                break;
                            case 9:
                                break;
                        }
                    }else if(orderDetaiInfoResult.getResultData().getOrder().getStatus() == 0){
                        order_enquiry.setText("查询");
                        order_enquiry.setVisibility(View.VISIBLE);
                    }
                    remark.setText(orderDetaiInfoResult.getResultData().getOrder().getRemark());

                    // The room row appears only when transBizCode is non-null and non-empty;
                    // otherwise it keeps the visibility initView gave it.
                    if(orderDetaiInfoResult.getResultData().getOrder().getTransBizCode()!=null&&orderDetaiInfoResult.getResultData().getOrder().getTransBizCode().length()>0){
                        room.setVisibility(View.VISIBLE);
                        room.setText(orderDetaiInfoResult.getResultData().getOrder().getTransBizCode());
                    }
                    // A null remark is passed as a single space instead of " null".
                    if (message_remark!=null){
                        LeftPictureLeftAlignmentMethod( " "+message_remark);
                    }else {
                        LeftPictureLeftAlignmentMethod( " ");
                    }
                }else {
                    // The server message is shown in blue for any non-SUCCESS code.
                    srf_ll.setRefreshing(false);
                    PromptDialog(orderDetaiInfoResult.getResultMsg(),3);
                }
            }

            @Override
            public void onError(Response response, int code, String errorMsg, Exception e) {
                srf_ll.setRefreshing(false);
                BToast.show(errorMsg);
            }
        });
    }


    private void LeftPictureLeftAlignmentMethod(String str){

    }


    /**
     * Chooses the print path by model. "APOS" models, "SUNMI-NO", the listed brand models, "i9100"
     * and unknown models all fetch a server-formatted receipt through goToGetPic. On "N910" or
     * "N900", an order with payClient 7 is instead handed to the external cashier app for
     * printing. "P2000L" goes to its own method.
     */
    private void goToPrintData(){
        if(CacheInstance.getmodel().equals("APOS A7")||
                CacheInstance.getmodel().equals("APOS A8")||CacheInstance.getBrandModel().equals("SUNMI-NO")||CacheInstance.getBrandModel().indexOf("APOS")>=0){
            goToGetPic();
        }else if(CacheInstance.getBrandModel().equals("SUNMI-V1")||
                CacheInstance.getBrandModel().equals("SUNMI-t1host")
                ||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")){
            goToGetPic();
        }else if(CacheInstance.getmodel().equals("i9100")) {
            goToGetPic();
        }else if(CacheInstance.getmodel().equals("N910")||CacheInstance.getmodel().equals("N900")){
            // payClient is compared as text, so only the value 7 takes the external-app path on
            // these models.
            if(("7").equals(payClient+"")){
                try{
                    intent.setComponent(new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity"));
                    Bundle bundle = new Bundle();

                    // The order number sent is the merchant number followed by the order number;
                    // "M01" and "A9" give "M01A9". Both branches build the same value.
                    bundle.putString("msg_tp", "0300");
                    bundle.putString("pay_tp","0");
                    if(!"1".equals(orderType+"")){
                        bundle.putString("order_no",ordermerchantNum+orderNum);
                    }else {
                        bundle.putString("order_no",ordermerchantNum+orderNum);
                    }

                    bundle.putString("appid", getPackageName());
                    intent.putExtras(bundle);
                    // Started without a result code, so onActivityResult receives nothing from
                    // this launch.
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                goToGetPic();
            }
        }else if(CacheInstance.getmodel().equals("P2000L")){
            goToPrintChargeListDetailsP2000LData();
        }else {
            goToGetPic();
        }
    }
    /*
     * 新大陆N910打印小票
     */
    private void goToPrintChargeListDetailsN900Data(){
        // Prints a fixed-text receipt on a background thread using printer, so it depends on
        // initPrinter having set printer. The receipt is built from the shop name, order type
        // title, payment title, start time, order number and total. It then prints an optional
        // logo, the body, an optional QR code of the order number, and operator info, and finally
        // feeds paper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    showMessage("打印失败！打印机状态不正常", Toast.LENGTH_LONG);
                } else {
                    try {
                        showMessage("打印中......", Toast.LENGTH_SHORT);
                        StringBuffer sb;
                        sb = new StringBuffer();
                        sb.append("补打小票\n")
                                .append("门店名称:"+CacheInstance.getInstance().getMerchant_name())
                                .append("\n订单类型:"+orderTypeTitle)
                                .append("\n支付方式:"+trans_type)
                                .append("\n交易时间:"+start_trading_time)
                                .append("\n订单号:"+orderNum)
                                .append("\n-----------------------------")
                                .append("\n交易金额(元):"+totalFee);
                        // A null or non-numeric refundFee throws here. The exception is caught
                        // below and reported, and nothing is printed.
                        Double refundFee_double =  Double.valueOf(refundFee);
                        if(orderType==7){
                            Double totalFee_double =  Double.valueOf(totalFee);
                            Double refundFee_double2 =  Double.valueOf(refundFee);
                        }

                sb.append("\n=============================");
                String merckart =  sb.toString();
                //添加操作员和终端信息
                String operatorInfo = "=============================";
                // The operator block uses the logged-in cashier and merchant numbers from
                // CacheInstance, not the ones on the order.
                operatorInfo += "\n收银员:"+CacheInstance.getInstance().getCashier_num()
                        +"\n门店编号:"+CacheInstance.getInstance().getMerchant_num()+"\n打印时间:"+ DateFormat.getFakeStringDate()+"\n";






                // printer.init() runs before the first print call; every print call waits up to 60
                // seconds.
                printer.init();
                if("微信".equals(DynamicType)){
                    printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_wei),
                            60, TimeUnit.SECONDS);
                }else if("支付宝".equals(DynamicType)){
                    printer.print(160, BitmapFactory.decodeResource(getResources(), R.drawable.print_zhi),
                            60, TimeUnit.SECONDS);
                }
                // The 24-pixel font is set after the logo and before the text body.
                printer.setWordStock(WordStockType.PIX_24);

                printer.print(merckart, 60, TimeUnit.SECONDS);


                //打印二维码
                if(CacheInstance.getInstance().getStoredData(OfflineChargeSheetDetailsActivity.this,"print_qrcode_options").isEmpty()) {
                    printer.print(60, BarCodeGenerateUtils.generateQRCode(orderNum), 60, TimeUnit.SECONDS);
                }
                printer.print(operatorInfo, 60, TimeUnit.SECONDS);

                printer.paperThrow(ThrowType.BY_LINE, 2);//走纸
            } catch (Exception e) {
                e.printStackTrace();
                showMessage("打印异常：" + e, Toast.LENGTH_LONG);
            }
        }
    }
}).start();
    }

    /*
     * 新大陆N910打印图片小票
     */
    private void goToPrintN900Data(){
        // Prints the bitmap in printPicture on a background thread. When printPicture is null, the
        // "printing" message has already been shown but nothing is printed and no paper is fed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.getStatus() != PrinterStatus.NORMAL) {
                    showMessage("打印失败！打印机状态不正常", Toast.LENGTH_LONG);
                } else {
                    try {
                        showMessage("打印中......", Toast.LENGTH_SHORT);
                        printer.init();
                        if(printPicture != null){
                            PrinterResult printerResult = printer.print(0, printPicture, 60, TimeUnit.SECONDS);
                            printer.paperThrow(ThrowType.BY_LINE, 1);//走纸
                            showMessage("打印结果：" + printerResult.toString(), 3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("打印字符串异常：" + e, Toast.LENGTH_LONG);
                    }
                }
            }
        }).start();
    }

    /*
     * 新大陆N910打印小票
     */
    private void goToPrintN900Data(final  String[] lines){
        // Prints the server's receipt lines on a background thread. Pass one turns each line into
        // items: {qrcode} becomes a QR bitmap and a newline, {barcode} becomes a barcode bitmap
        // between newlines, {enlarge} becomes a script string that keeps its marker, and plain
        // text is prefixed with a space and followed by a newline. Pass two merges consecutive
        // plain strings and breaks the run at every bitmap and script entry.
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
                        List<Object> newgoods = new ArrayList<>();
                        for (int i = 0; i < lines.length; i++) {
                            if(lines[i].startsWith("{qrcode}")){
                                newgoods.add(BarCodeGenerateUtils.generateQRCode(lines[i].replace("{qrcode}","").trim()));
                                newgoods.add("\n");
                            }else if(lines[i].startsWith("{barcode}")){
                                newgoods.add("\n");
                                newgoods.add(BarCodeGenerateUtils.generateBarCode(lines[i].replace("{barcode}","").trim()));
                                newgoods.add("\n");
                            }else if(lines[i].startsWith("{enlarge}")){
                                // The text after {enlarge} is appended to a fixed printer-script
                                // prefix; the marker stays at the front so pass two can recognize
                                // it.
                                newgoods.add("{enlarge}!hz l\n !asc l\n!yspace 10\n*text l  "+lines[i].replace("{enlarge}","").trim()+"\n");
                            }else {
                                newgoods.add(" "+lines[i]);
                                newgoods.add("\n");
                            }
                        }
                        ArrayList<Object> goodsAll=new ArrayList<>();
                        StringBuilder newstringBuilder=new StringBuilder("");
                        Iterator it=newgoods.iterator();
                        // For lines ["Shop", "{qrcode}X", "Bye"], pass one gives [" Shop", "\n",
                        // bitmap, "\n", " Bye", "\n"], and merging gives [" Shop\n", bitmap, "\n
                        // Bye\n"]: three print calls instead of six.
                        while (it.hasNext()){
                            Object mobject=it.next();
                            if(mobject instanceof Bitmap){
                                if(newstringBuilder.length()>0) {
                                    goodsAll.add(newstringBuilder.toString());
                                }
                                goodsAll.add(mobject);
                                newstringBuilder = new StringBuilder("");
                            }else if(((String)mobject).startsWith("{enlarge}")){
                                if(newstringBuilder.length()>0) {
                                    goodsAll.add(newstringBuilder.toString());
                                }
                                goodsAll.add(mobject);
                                newstringBuilder = new StringBuilder("");
                            }else {
                                newstringBuilder.append(mobject);
                            }
                        }
                        // Text left over after the last bitmap or script entry is flushed here.
                        if(newstringBuilder.length()>0) {
                            goodsAll.add(newstringBuilder.toString());
                        }
                        printer.init();
                        it=goodsAll.iterator();
                        while (it.hasNext()){
                            Object mobject=it.next();
                            if(mobject instanceof Bitmap){
                                // Bitmaps are printed with an offset of 65, unlike the 0 used for
                                // picture receipts.
                                printer.print(65, (Bitmap)mobject, 60, TimeUnit.SECONDS);
                            }else {
                                // Empty strings are skipped.
                                if(((String) mobject).length()==0){
                                    continue;
                                }else if(((String) mobject).startsWith("{enlarge}")){
                                    // "{enlarge}" is 9 characters long, so substring(9) leaves
                                    // only the script text.
                                    String prmstr=((String) mobject).substring(9);
                                    // The script is sent as GBK bytes, and the printer is
                                    // initialized again afterward, so the next item starts from a
                                    // fresh printer state.
                                    printer.printByScript(PrintContext.defaultContext(), prmstr.getBytes("GBK"), 60, TimeUnit.SECONDS);
                                    printer.init();
                                }else {
                                    printer.print((String) mobject, 60, TimeUnit.SECONDS);
                                }
                            }
                        }
                        printer.paperThrow(ThrowType.BY_LINE, 2);//走纸
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    //打印
    private void goToGetPic(){
        // Asks the server for a formatted receipt, using fixed flags for late printing and picture
        // printing, and sends the resulting lines to the printer for the current model. The model
        // checks repeat those in goToPrintData, so the two lists have to be changed together. A
        // null result, a failure or an error prints nothing.
        String url = HttpPath.httpPath5()+"checkstand/v3/print";
        Map<String, String> params = new HashMap<>();
        params.put("merchantNum",merchantNum);
        params.put("orderNum",orderNum);
        params.put("type","5");
        // Always sends "1", whatever value onCreate stored in the quickMark field.
        params.put("quickMark","1");
        params.put("latePrint","true");
        params.put("picturePrint","1");
        params.put("machineType", "pos");

        if(HttpPath.isDebug){
            Log.d("print:",url+params);
        }

        mHttpHelper.post(url, params, new FBSimpleCallBack<PrintPictureResult>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, PrintPictureResult printPictureResult) {
                if(printPictureResult!=null){
                    if(printPictureResult.getResultCode().equals("SUCCESS")&&printPictureResult.getResultData()!=null){
                        String printstr=printPictureResult.getResultData().getPrintstr();
                        // {split} markers are removed, and the text is then split on CRLF only.
                        // For example, "A{split}B\r\nC" becomes "AB\r\nC" and then ["AB", "C"]; a
                        // line separated only by "\n" stays joined.
                        printstr = printstr.replace("{split}","");
                        String[] lines = printstr.split("\r\n");
                        if(CacheInstance.getmodel().equals("APOS A7")||CacheInstance.getmodel().equals("APOS A8")||CacheInstance.getBrandModel().equals("SUNMI-NO")||CacheInstance.getBrandModel().indexOf("APOS")>=0){
                            Syt.goToPrintSYTData(OfflineChargeSheetDetailsActivity.this,lines,null);
                        }else if(CacheInstance.getBrandModel().equals("SUNMI-V1")||
                                CacheInstance.getBrandModel().equals("SUNMI-t1host")
                                ||CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")){
                            goToPrintV1Data(lines);
                        }else if(CacheInstance.getmodel().equals("N910")||CacheInstance.getmodel().equals("N900")){
                            N900Printer.print(OfflineChargeSheetDetailsActivity.this,lines,printer,null);
                        }else if(CacheInstance.getmodel().equals("i9100")) {
                            I9100Printer.goToPrintN900Data(lines,null);
                        }else if(!CacheInstance.getmodel().equals("P2000L")){
                            FormatTextActivity.goToPrintBlueData(lines,null);
                        }
                    }
                }
            }

            @Override
            public void onError(Response response, int code, String errorMsg, Exception e) {

            }
        });
    }

    /**
     * 使用printer2打印
     */
    private void goToPrintA8Data(String[] lines){
        // Sends the lines to printer2, which onResume creates only for the listed brand models. QR
        // and barcode content are added after their markers are removed; {enlarge} lines go
        // through addText2; plain lines go through addText followed by a newline. start() runs
        // only after every line has been queued, and then one line is fed. Any exception is only
        // logged.
        try {

            //打印字符串数据
            for(int i=0;i<lines.length;i++){
                if(lines[i].startsWith("{qrcode}")){
                    printer2.addQR(lines[i].replace("{qrcode}","").trim());
                    printer2.addText("\n");
                }else if(lines[i].startsWith("{barcode}")){
                    printer2.addText("\n");
                    printer2.addBR(lines[i].replace("{barcode}","").trim());
                    printer2.addText("\n");
                }else if(lines[i].startsWith("{enlarge}")){
                    printer2.addText2(lines[i].replace("{enlarge}","").trim()+"\n");
                }else {
                    printer2.addText(lines[i]);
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
     * 使用商米打印服务打印
     */
    private void goToPrintV1Data(String[] lines){
        // Prints the server lines through the woyou service. It uses the same two-pass grouping as
        // the N900 overload, with two differences: plain lines get no leading space, and enlarged
        // text is printed at font size 32 instead of through a script. The job ends with four line
        // wraps; exceptions are only logged.
        try {
            woyouService.printerInit(mCallback);

            //打印字符串数据
            List<Object> newgoods = new ArrayList<>();
            for (int i = 0; i < lines.length; i++) {
                if(lines[i].startsWith("{qrcode}")){
                    String strqr = lines[i].replace("{qrcode}", "").trim();
                    newgoods.add(BarCodeGenerateUtils.generateQRCode(strqr));
                    newgoods.add("\n");
                }else if(lines[i].startsWith("{barcode}")){
                    newgoods.add("\n");
                    newgoods.add(BarCodeGenerateUtils.generateBarCode(lines[i].replace("{barcode}","").trim()));
                    newgoods.add("\n");
                }else if(lines[i].startsWith("{enlarge}")){
                    // Only the marker is kept in front of the trimmed text, and the newline is
                    // added so the enlarged line ends on its own.
                    newgoods.add("{enlarge}"+lines[i].replace("{enlarge}","").trim()+"\n");
                }else {
                    newgoods.add(lines[i]);
                    newgoods.add("\n");
                }
            }
            ArrayList<Object> goodsAll=new ArrayList<>();
            StringBuilder newstringBuilder=new StringBuilder("");
            Iterator it=newgoods.iterator();
            while (it.hasNext()){
                Object mobject=it.next();
                if(mobject instanceof Bitmap){
                    if(newstringBuilder.length()>0) {
                        goodsAll.add(newstringBuilder.toString());
                    }
                    goodsAll.add(mobject);
                    newstringBuilder = new StringBuilder("");
                }else if(((String)mobject).startsWith("{enlarge}")){
                    if(newstringBuilder.length()>0) {
                        goodsAll.add(newstringBuilder.toString());
                    }
                    goodsAll.add(mobject);
                    newstringBuilder = new StringBuilder("");
                }else {
                    newstringBuilder.append(mobject);
                }
            }
            if(newstringBuilder.length()>0) {
                goodsAll.add(newstringBuilder.toString());
            }
            it=goodsAll.iterator();
            while (it.hasNext()){
                Object mobject=it.next();
                if(mobject instanceof Bitmap){
                    woyouService.printBitmap((Bitmap)mobject,mCallback);
                }else {
                    if(((String) mobject).length()==0){
                        continue;
                    }else if(((String) mobject).startsWith("{enlarge}")){
                        // Removing the 9-character marker leaves the enlarged text, which is
                        // printed at size 32.
                        String prmstr=((String) mobject).substring(9);
                        woyouService.setFontSize(32,mCallback);
                        woyouService.printText(prmstr,mCallback);
                    }else {
                        // The size is set back to 24 for every plain block, because an earlier
                        // enlarged block leaves it at 32.
                        woyouService.setFontSize(24,mCallback);
                        woyouService.printText((String)mobject,mCallback);
                    }
                }
            }
            // Four line wraps feed paper after the last block.
            woyouService.lineWrap(4,mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * P2000L打印小票
     */
    private void goToPrintChargeListDetailsP2000LData(){

    }

    //打印格式
    private void goToPrintChargeListDetailsV1Data(){
        // Prints a fixed-format receipt line by line through the woyou service. cashierNumber,
        // orderTypeTitle, trans_type, start_trading_time and totalFee come from the last detail
        // load. RemoteException from the service calls is only logged.
        try {
            woyouService.printerInit(mCallback);
            woyouService.printText("补打小票\n",mCallback);
            woyouService.printText("门店名称:"+CacheInstance.getInstance().getMerchant_name()+"\n",mCallback);
            woyouService.printText("收银员:"+cashierNumber+"\n",mCallback);
            woyouService.printText("订单类型:"+orderTypeTitle+"\n",mCallback);
            woyouService.printText("支付方式:"+trans_type+"\n",mCallback);
            woyouService.printText("交易时间:"+start_trading_time+"\n",mCallback);
            woyouService.printText("订单号:"+orderNum+"\n",mCallback);
            woyouService.printText("-----------------------------"+"\n",mCallback);
            woyouService.printText("交易金额(元):"+totalFee+"\n",mCallback);
            woyouService.printText("\n\n"+"-------------------------",mCallback);
            woyouService.lineWrap(4, mCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /*
    弹出提示文字，level 1 灰色，2 销量色，3 蓝色
     */
    private void PromptDialog(String msg,int level) {
        // Shows msg in a borderless dialog at 80% of the screen width. Level 1 is gray, 2 uses the
        // sales_volume color and 3 is blue; level 0 or any other value keeps the layout's own
        // color. The dialog is kept in the field, so each call replaces the reference and only the
        // newest dialog is dismissed in onDestroy.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_prompt, null);
        TextView textMsg = (TextView) layout.findViewById(R.id.text);
        textMsg.setText(msg);
        switch(level){
            case 0:
                break;
            case 1:
                textMsg.setTextColor(getResources().getColor(R.color.tv_face_gray));
                break;
            case 2:
                textMsg.setTextColor(getResources().getColor(R.color.sales_volume));
                break;
            case 3:
                textMsg.setTextColor(getResources().getColor(R.color.color_blue));
                break;
        }
        // 主要是调节这个的宽高
        layout.setMinimumWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.getWindow().setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        // Dismisses only the dialog tracked by PromptDialog before the activity is torn down.
        mHttpHelper = null;
        if (dialog != null&&dialog.isShowing()) {
            dialog.dismiss();
            dialog=null;
        }
        super.onDestroy();
    }

    /*
    提交刷卡退款数据
     */
    private void  getPayByCardData(String time,String trace_num,String refund_fee){

        // Turns the cashier app's yyyyMMddHHmmss time stamp into yyyy-MM-dd HH:mm:ss and then
        // posts the card refund result. A SUCCESS result shows PromptDialogAndFinish, which closes
        // the screen; any other result shows a blue prompt. A failed request or an error shows
        // nothing.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {

            Date date = simpleDateFormat.parse(time);

            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // On a parse error this assignment is skipped, so the previous value of time, null at
            // first, is sent as trans_time.
            this.time = simpleDateFormat2.format(date);

        }catch (ParseException e){

            e.printStackTrace();

        }

        String url = HttpPath.httpPath3()+"unipay/OrdersDS?";

        Map<String, String> params = new HashMap<>();

        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        // total_fee and payType are sent as empty strings; the amount travels only in refund_fee.
        params.put("total_fee","");
        params.put("out_transaction_id", trace_num);
        params.put("outOrderNo", outOrderNo);
        params.put("termid",termid);
        params.put("payType", "");
        params.put("trans_card_num",cardNo);
        params.put("cashier_num",CacheInstance.getInstance().getCashier_num());
        params.put("trans_time",this.time);
        params.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        params.put("refund_fee",refund_fee);
        // The cashier app's order number is sent both as out_transaction_id and as refund_id.
        params.put("refund_id",trace_num);
        params.put("mch_type",card_passageway);

        if(HttpPath.isDebug){
            System.out.println("Bundle==="+url+params);
        }

        mHttpHelper.post(url, params, new FBSimpleCallBack<Result>(this) {
            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, Result result) {
                if(result.isSuccess()){
                    PromptDialogAndFinish(result.getResult_msg());
                }else {
                    PromptDialog(result.getResult_msg(),3);
                }
            }

            @Override
            public void onError(Response response, int code, String errorMsg, Exception e) {

            }
        });
    }

    /**
     * Shows msg and then closes the dialog and the activity about one second later.
     */
    private void PromptDialogAndFinish(String msg) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_prompt, null);
        TextView textMsg = (TextView) layout.findViewById(R.id.text);
        textMsg.setText(msg);

        // 主要是调节这个的宽高
        layout.setMinimumWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));
        // Local dialog, so the background thread below is the only thing that closes it.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.getWindow().setContentView(layout);
        // 显示一秒后关闭对话框并结束页面
        new Thread(new Runnable() {
            @Override
            public void run() {
                long begin_time = System.currentTimeMillis();
                while (true) {
                    // Sleeps in 100 ms steps until 1000 ms have passed, about ten steps. An
                    // interrupt dismisses the dialog early, but the loop keeps running until the
                    // second has passed.
                    if ((System.currentTimeMillis() - begin_time) < 1000) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                        // Sets BaseActivity.finishcalled to true before this screen finishes.
                        BaseActivity.finishcalled = true;
                        OfflineChargeSheetDetailsActivity.this.finish();
                        break;
                    }
                }
            }
        }).start();

    }

@Override
protected void onPause() {
    super.onPause();
    // For the listed brand models without Syt.hasSYT, the device service is unbound when leaving
    // the screen, except when self_help_pay_voice has a stored value, in which case the binding is
    // kept.
    if(!Syt.hasSYT) {
        if (CacheInstance.getBrandModel().equals("SUNMI-V1") ||
                CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
            if(CacheInstance.getInstance().getStoredData(OfflineChargeSheetDetailsActivity.this,"self_help_pay_voice").isEmpty()) {
                unbindDeviceService();
            }
        }
    }
}

    @Override
    protected void onResume() {
        // For the listed brand models without Syt.hasSYT, binds the device service and creates and
        // initializes a new printer2 with empty callbacks. It then binds the views again and
        // forces a detail reload, so returning from the refund or deposit screens shows current
        // amounts and buttons.
        super.onResume();
        if(!Syt.hasSYT) {
            if (CacheInstance.getBrandModel().equals("SUNMI-V1") ||
                    CacheInstance.getBrandModel().equals("SUNMI-t1host") || CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
                bindDeviceService();
                printer2 = new PrinterImpl(OfflineChargeSheetDetailsActivity.this) {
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
        initView();
        forceRefresh = "true";
        // This is the first detail load for the screen, because onCreate does not request the
        // details.
        getOrderDetailInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 920 from the cashier app launch in getRefundOrderNumber. Every
        // exception is caught and ignored, including one from a null data intent.
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if (requestCode == 920) {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Only a RESULT_OK reply whose msg_tp is "0210" is posted to the server; any
                    // other msg_tp is ignored.
                    if (TextUtils.equals(bundle.getString("msg_tp"),"0210")) {
                        try {
                            traceNo = data.getStringExtra("order_no");
                            String time_stamp = data.getStringExtra("time_stamp");
                            JSONObject jsonObject = new JSONObject(data.getStringExtra("txndetail"));
                            // The card number and the amount come from the txndetail JSON. If
                            // either key is missing, JSONException skips the post entirely.
                            cardNo = jsonObject.getString("priaccount");
                            pos_amount = jsonObject.getString("transamount");
                            termid = data.getStringExtra("termid");
                            card_passageway = "N910";
                            getPayByCardData(time_stamp, traceNo, pos_amount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On a non-OK result, the app's reason, when present, is shown in gray.
                    String reason = data.getStringExtra("reason");
                    if(reason != null){
                        PromptDialog(reason,1);
                    }
                }
            }
        }catch (Exception e){

        }
    }

}
