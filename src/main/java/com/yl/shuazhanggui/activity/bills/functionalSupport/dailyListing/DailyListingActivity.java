/*
 * Shows a cashier's payment totals for a time window and prints the printable slips the server
 * returns, using whichever printer path the device model selects. onCreate sets the window to
 * today from midnight to now, sets up the model's printer, and calls getDailyListingNew, which
 * fills the amount and count views and caches the slips in orderPrint. The screening fragment
 * returns a new window through determine, which fetches again. The print button prints the first
 * slip; goToPrintData routes text by model, and while more slips remain PromptDialog asks before
 * each next one, with print_count tracking the position. onResume and onPause bind and unbind the
 * printer service for some brand models.
 */
package com.yl.shuazhanggui.activity.bills.functionalSupport.dailyListing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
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
import com.yl.shuazhanggui.fragment.DailyListingScreeningFragment;
import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.json.DailyListingResult;
import com.yl.shuazhanggui.json.DailyListingResultNew;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.DateUtils;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.syt.Syt;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the fragment's OnDailyListingScreening so that the filter panel can hand a chosen
 * time range back through determine.
 */
public class DailyListingActivity extends BaseActivity implements View.OnClickListener, DailyListingScreeningFragment.OnDailyListingScreening {

    private OkHttpHelper mHttpHelper;
    private Button button_back,screening,print_list;

    /**
     * Amount views show the money value as received, or rounded to two places for two channel
     * codes. Count views show the count followed by （笔）.
     */
    private TextView wechat,         //微信消费
            pay_treasure,            //支付宝消费
            pay_by_card,             //银行卡消费
            qq_wallet,               //QQ钱包消费
            jingdong_wallet,         //京东钱包
            ali_autopay,             //支付宝自助消费
            wx_autopay,              //微信自助消费
            cumulative,              //累计金额
            member_consumption,      //会员消费
            members_top_up,          //会员充值
            integral_top_up,         //积分充值
            accumulative_transaction_number, //累计笔数
            wechat_transaction_number,       //微信笔数
            pay_treasure_transaction_number, //支付宝笔数
            pay_by_card_transaction_number,  //银行卡笔数
            qq_wallet_transaction_number,    //QQ钱包笔数
            jingdong_wallet_transaction_number, //京东钱包笔数
            start_time, //开始时间
            end_time;   //结束时间

    /**
     * Both values are sent unchanged as startDate and endDate and echoed in the start_time and
     * end_time views after a successful query.
     */
    private String startTime,endTime; //开始结束时间

    /**
     * true means the panel is hidden at the moment, so the next screening tap shows it. onClick
     * flips the flag on every tap.
     */
    private boolean condition=true; //是否隐藏筛选控件

    private DailyListingScreeningFragment screening_f; //筛选界面碎片

    /**
     * Read and advanced only by getDailyListingDetails. Page 1 adds the column header to the print
     * text, and each non-empty page increments it.
     */
    private int page=1; //分页查询

    /**
     * Five newlines are stored here as a blank paper feed whenever a print run ends.
     */
    private String printlist; //打印字符串

    /**
     * Set only in onCreate's first model branch. goToPrintChargeListDetailsN900Data uses it from a
     * background thread.
     */
    private Printer printer;
    private N900Device n900Device;

    /**
     * Created again on every onResume when Syt.hasSYT is false and the brand model is one of the
     * four listed; otherwise it stays null.
     */
    private PrinterImpl printer2;//终端队旧打印机

    /**
     * While true, goToPrintData offers the continue dialog after printing. The cancel path, the
     * blank-feed paths and running out of slips clear it, so the trailing feed does not reopen the
     * dialog; a failed SUNMI print clears it too.
     */
    private boolean print_data=true; //是否显示交易流水打印

    /**
     * Emptied by every successful response and refilled from its orderPrint list.
     */
    private List<DailyListingResultNew.ResultDataBean.OrderPrintBean> orderPrint =new ArrayList<>();

    /* 下一张待打印流水的下标 */
    private int print_count=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_listing);
        mHttpHelper = OkHttpHelper.getInstance();
        startTime= DateUtils.getCurrentDate()+" 00:00:00";
        endTime=DateUtils.getCurrentTime();
        // initView must run before the request, because onSuccess writes into the views it looks
        // up.
        initView();
        getDailyListingNew();

        // Printer setup depends on the model. The first group gets the SDK Printer object through
        // N900Device. The four brand models start and bind a service, but only when Syt.hasSYT is
        // false.
        if(CacheInstance.getmodel().equals("N910")||CacheInstance.getmodel().equals("N900")){
            n900Device = N900Device.getInstance(DailyListingActivity.this);
            printer = n900Device.getPrinter();
        }else if(CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||
                CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")){//打印机
            if(!Syt.hasSYT) {//终端队 没有这个库 才会执行
                // The service is chosen by explicit package and action and is bound through
                // connService, which this class uses but does not declare.
                Intent intent = new Intent();
                intent.setPackage("woyou.aidlservice.jiuiv5");
                intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
                startService(intent);
                bindService(intent, connService, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /* 每日明细接口 */
    private void getDailyListingNew() {
        String url = HttpPath.httpPath5() + "checkstand/v3/orderdaylist?";
        Map<String, String> param = new HashMap<String, String>();
        param.put("merchantNum", CacheInstance.getInstance().getMerchant_num());
        param.put("cashierNum", CacheInstance.getInstance().getCashier_num());
        param.put("startDate", startTime);//开始时间,格式yyyy-MM-dd HH:mm:ss
        param.put("endDate", endTime);//结束时间,格式yyyy-MM-dd HH:mm:ss
        if (HttpPath.isDebug) {
            System.out.println("getDailyListingNew===" + url + param);
        }
        // Only onSuccess acts. A failed or erroring request leaves every view and orderPrint as
        // they were.
        mHttpHelper.post(url, param, new FBSimpleCallBack<DailyListingResultNew>(DailyListingActivity.this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, DailyListingResultNew dailyListingResultNew) {
                // Each successful result first resets every amount and count to zero and drops the
                // cached slips, so a figure or slip missing from the new response does not keep an
                // old one.
                if ("SUCCESS".equals(dailyListingResultNew.getResultCode())) {
                    cumulative.setText("0.0");
                    accumulative_transaction_number.setText("0（笔）");
                    wx_autopay.setText("0.0");
                    ali_autopay.setText("0.0");
                    member_consumption.setText("0.0");
                    members_top_up.setText("0.0");
                    integral_top_up.setText("0.0");
                    orderPrint.clear();
                    wechat.setText("0.0");
                    wechat_transaction_number.setText("0（笔）");
                    pay_treasure.setText("0.0");
                    pay_treasure_transaction_number.setText("0（笔）");
                    jingdong_wallet.setText("0.0");
                    jingdong_wallet_transaction_number.setText("0（笔）");
                    pay_by_card.setText("0.0");
                    pay_by_card_transaction_number.setText("0（笔）");
                    qq_wallet.setText("0.0");
                    qq_wallet_transaction_number.setText("0（笔）");
                    //累计
                    if(dailyListingResultNew.getResultData().getModule()!=null&&dailyListingResultNew.getResultData().getModule().size()>0) {
                        // Detail rows are gathered from both module kinds first and applied
                        // afterwards, so the order of modules in the response does not matter.
                        List<DailyListingResultNew.ResultDataBean.ModuleBean.DetaillistBean> payclient_module = new ArrayList<>(); //线上支付数据
                        List<DailyListingResultNew.ResultDataBean.ModuleBean.DetaillistBean> selfPay_module = new ArrayList<>(); //自助支付
                        for (int j = 0; j < dailyListingResultNew.getResultData().getModule().size(); j++) {
                            // Unknown mode codes are skipped. Each list is cleared before it is
                            // filled, so a repeated mode code replaces the earlier module's rows.
                            switch (dailyListingResultNew.getResultData().getModule().get(j).getModeCode()) {

                                case "payclient": //线上支付
                                    // The payclient module carries the overall total and count,
                                    // which are shown in cumulative and
                                    // accumulative_transaction_number.
                                    cumulative.setText(dailyListingResultNew.getResultData().getModule().get(j).getMoney() + "");      //累计
                                    accumulative_transaction_number.setText(dailyListingResultNew.getResultData().getModule().get(j).getCount() + "（笔）");//笔数
                                    payclient_module.clear();
                                    if(dailyListingResultNew.getResultData().getModule().get(j).getDetaillist()!=null) { //防止空指针异常
                                        payclient_module.addAll(dailyListingResultNew.getResultData().getModule().get(j).getDetaillist());
                                    }
                                    break;
                                case "paySelf": //自助支付
                                    selfPay_module.clear();
                                    if(dailyListingResultNew.getResultData().getModule().get(j).getDetaillist()!=null) { //防止空指针异常
                                        selfPay_module.addAll(dailyListingResultNew.getResultData().getModule().get(j).getDetaillist());
                                    }
                                    break;
                            }
                        }
                        //  提取线上支付数据
                        if (payclient_module.size() > 0) {
                            // Codes 2 and 4 both write the pay_treasure views with the running
                            // sum and count of both rows.
                            Double sum=0d;
                            int alipay_count=0;
                            for (int j = 0; j < payclient_module.size(); j++) {
                                // Rounding is half-up to two places, for example a money of 8.5
                                // shows as 8.50.
                                BigDecimal b;//四舍五入，保留两位小数
                                //以下是交易类型
                                switch (payclient_module.get(j).getPayclient()) {
                                    case "1":
                                        wechat.setText(payclient_module.get(j).getMoney() + "");
                                        wechat_transaction_number.setText(payclient_module.get(j).getCount() + "（笔）");
                                        break;
                                    case "2":
                                        sum += Double.valueOf(payclient_module.get(j).getMoney());
                                        alipay_count += payclient_module.get(j).getCount();
                                        b = new BigDecimal(sum);
                                        pay_treasure.setText(b.setScale(2, BigDecimal.ROUND_HALF_UP)+"");
                                        pay_treasure_transaction_number.setText(alipay_count+"（笔）");
                                        break;
                                    case "3":
                                        break;
                                    case "4":
                                        sum += Double.valueOf(payclient_module.get(j).getMoney());
                                        alipay_count += payclient_module.get(j).getCount();
                                        b = new BigDecimal(sum);
                                        pay_treasure.setText(b.setScale(2, BigDecimal.ROUND_HALF_UP)+"");
                                        pay_treasure_transaction_number.setText(alipay_count+"（笔）");
                                        break;
                                    case "5":
                                        break;
                                    case "6":
                                        jingdong_wallet.setText(payclient_module.get(j).getMoney() + "");
                                        jingdong_wallet_transaction_number.setText(payclient_module.get(j).getCount() + "（笔）");
                                        break;
                                    case "7":
                                        pay_by_card.setText(payclient_module.get(j).getMoney() + "");
                                        pay_by_card_transaction_number.setText(payclient_module.get(j).getCount() + "（笔）");
                                        break;
                                    case "8":
                                        break;
                                    case "9":
                                        qq_wallet.setText(payclient_module.get(j).getMoney() + "");
                                        qq_wallet_transaction_number.setText(payclient_module.get(j).getCount() + "（笔）");
                                        break;
                                    case "10":
                                        break;
                                    case "11":
                                        break;
                                }
                            }
                        }

                        // Member figures are written only when memberInfo is present; otherwise
                        // they stay at zero.
                        if(dailyListingResultNew.getResultData().getMemberInfo()!=null){
                            member_consumption.setText(dailyListingResultNew.getResultData().getMemberInfo().getMemberpay()+""); //会员消费
                            members_top_up.setText(dailyListingResultNew.getResultData().getMemberInfo().getMemberRecharge()+"");//会员充值
                            integral_top_up.setText(dailyListingResultNew.getResultData().getMemberInfo().getScore()+"");//积分充值
                        }

                        // Only the wx and alipay self-service rows are shown, and only as amounts,
                        // because no count views exist for them. Other paySelf values are skipped.
                        if (selfPay_module.size() > 0) {
                            for (int j = 0; j < selfPay_module.size(); j++) {
                                //以下是自助支付
                                switch (selfPay_module.get(j).getPaySelf()) {
                                    case "wx":
                                        wx_autopay.setText(selfPay_module.get(j).getMoney() + "");
                                        break;
                                    case "alipay":
                                        ali_autopay.setText(selfPay_module.get(j).getMoney() + "");
                                        break;
                                }
                            }

                        }
                        // A fresh list of slips fills the cache; print_count restarts with each print run.
                        if(dailyListingResultNew.getResultData().getOrderPrint()!=null&&dailyListingResultNew.getResultData().getOrderPrint().size()>0){
                            orderPrint.clear();
                            orderPrint.addAll(dailyListingResultNew.getResultData().getOrderPrint());
                        }
                    }
                    // The header shows the window that was just queried and changes only on
                    // SUCCESS.
                    start_time.setText("开始时间："+startTime);
                    end_time.setText("结束时间："+endTime);

                } else {
                    // A non-success code shows the server message and leaves all views and cached
                    // slips unchanged.
                    BToast.show(dailyListingResultNew.getResultMsg());
                }

            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {

            }
        });
    }

    /**
     * Looks up every view that the response handler writes. It relies on setContentView having
     * already run.
     */
    private void initView() {
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);

        screening = (Button)findViewById(R.id.screening);//筛选
        screening.setOnClickListener(this);

        wechat=(TextView) findViewById(R.id.wechat);
        pay_treasure=(TextView) findViewById(R.id.pay_treasure);
        pay_by_card=(TextView) findViewById(R.id.pay_by_card);
        qq_wallet=(TextView) findViewById(R.id.qq_wallet);
        jingdong_wallet=(TextView) findViewById(R.id.jingdong_wallet);
        ali_autopay=(TextView) findViewById(R.id.ali_autopay);
        wx_autopay=(TextView) findViewById(R.id.wx_autopay);
        cumulative=(TextView) findViewById(R.id.cumulative);
        member_consumption=(TextView) findViewById(R.id.member_consumption);
        members_top_up=(TextView) findViewById(R.id.members_top_up);
        integral_top_up=(TextView) findViewById(R.id.integral_top_up);
        accumulative_transaction_number=(TextView) findViewById(R.id.accumulative_transaction_number);
        wechat_transaction_number=(TextView) findViewById(R.id.wechat_transaction_number);
        pay_treasure_transaction_number=(TextView) findViewById(R.id.pay_treasure_transaction_number);
        pay_by_card_transaction_number=(TextView) findViewById(R.id.pay_by_card_transaction_number);
        qq_wallet_transaction_number=(TextView) findViewById(R.id.qq_wallet_transaction_number);
        jingdong_wallet_transaction_number=(TextView) findViewById(R.id.jingdong_wallet_transaction_number);
        start_time=(TextView)findViewById(R.id.start_time);
        end_time=(TextView)findViewById(R.id.end_time);
        print_list= (Button) findViewById(R.id.print_list);
        print_list.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;

            case R.id.screening://每日明细筛选
                // Alternates between showing (index 0) and hiding (index 1) the filter panel.
                if (condition) { //控制筛选界面显示和隐藏
                    setChioceItem(0);
                    condition = false;
                } else {
                    setChioceItem(1);
                    condition = true;
                }
                break;
            case R.id.print_list://每日明细打印
                // Reports a statistics event through the inherited onevent before any checks, so
                // it counts taps that print nothing too.
                super.onevent("daily_list_print");     //统计事件
                // Printing needs isFastClick to allow the tap and at least one cached slip. With
                // an empty orderPrint the tap does nothing.
                if (ClickIntervalUtils.isFastClick() && !orderPrint.isEmpty()) { //防重复点击
                    // Re-arms print_data so that this first slip can be followed by the continue
                    // dialog, and starts the run again at the second slip.
                    print_data=true;
                    print_count=1;
                    // {split} markers are removed from every slip, here and in the dialog.
                    goToPrintData(orderPrint.get(0).getPrintstr().replace("{split}",""));
                    // Stores the moment of this print as epoch milliseconds under last_print_time.
                    CacheInstance.getInstance().setStoredData(this,"last_print_time",String.valueOf(System.currentTimeMillis()));
                }
                break;
        }
    }

    //筛选界面碎片的控制
    private void setChioceItem(int index) {
        // hideFragments hides the panel first, then index 0 shows it and index 1 hides it. The one
        // transaction is committed at the end.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                // The panel is created and added into screening_view on first use only; later
                // shows reuse the same instance.
                if (screening_f == null) {
                    // The fragment receives this activity through its constructor and reports the
                    // chosen range back through determine.
                    screening_f = new DailyListingScreeningFragment(this);
                    transaction.add(R.id.screening_view, screening_f);
                } else {
                    transaction.show(screening_f);
                }
                break;
            case 1:
                transaction.hide(screening_f);
                break;
        }
        transaction.commit();
    }

    //隐藏碎片界面
    private void hideFragments(FragmentTransaction transaction) {
        if (screening_f != null) {
            transaction.hide(screening_f);
        }
    }

    /**
     * Called by the filter fragment. It hides the panel, stores the new range and fetches again.
     * The header views update only if that request succeeds.
     */
    @Override
    public void determine(String startTime, String endTime) {
        super.onevent("daily_list_time");
        setChioceItem(1);
        condition=true;
        this.startTime=startTime;
        this.endTime=endTime;
        getDailyListingNew();
    }

    //获得每日明细详情
    private void getDailyListingDetails() {
        // Requests one page of 10 transaction rows for the current window and page, with print_str
        // set to 1, then formats and prints that page.
        String url = HttpPath.httpPath3() + "unipay/WxCardDay?";
        Map<String, String> param = new HashMap<String, String>();
        param.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        param.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        param.put("start_date", startTime);//开始时间,格式yyyy-MM-dd HH:mm:ss
        param.put("end_date", endTime);//结束时间,格式yyyy-MM-dd HH:mm:ss
        param.put("print_str", "1");//打印字段标识
        param.put("page_size", "10");//每页记录数
        param.put("page", page + "");//页码
        if (HttpPath.isDebug) {
            System.out.println("===" + url + param);
        }
        mHttpHelper.post(url, param, new FBSimpleCallBack<DailyListingResult>(DailyListingActivity.this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {

            }

            @Override
            public void onSuccess(Response response, DailyListingResult dailyListingResult) {
                if(dailyListingResult.isSuccess()){
                    if(dailyListingResult.getPrintlist()!=null&&dailyListingResult.getPrintlist().size()>0){
                        printlist="";
                        // Only the first page gets the column header and divider, and page
                        // advances once per non-empty page.
                        if(page==1){
                            printlist="时间                    交易类型\n"+
                                      "订单号        凭证号    金额\n"+
                                      "--------------------------------\n";
                        }
                        page++;
                        for(int i=0;i<dailyListingResult.getPrintlist().size();i++){
                            String out_trans_no ;
                            // A missing voucher number becomes ten spaces. A present one gets two
                            // spaces on each side, which keeps the amount after it separated.
                            if(!dailyListingResult.getPrintlist().get(i).getOut_trans_no().isEmpty()){
                                out_trans_no = "  "+dailyListingResult.getPrintlist().get(i).getOut_trans_no()+"  ";
                            }
                            else{
                                out_trans_no = "          ";
                            }
                            // Each row prints as two lines, trans_begin and trans_type, then
                            // trace_num, the padded voucher and total_fee, followed by a blank
                            // line.
                            printlist = printlist + dailyListingResult.getPrintlist().get(i).getTrans_begin()+"  "+dailyListingResult.getPrintlist().get(i).getTrans_type()+"\n"+
                                                    dailyListingResult.getPrintlist().get(i).getTrace_num()+out_trans_no+dailyListingResult.getPrintlist().get(i).getTotal_fee()+"\n\n";

                        }
                        goToPrintData(printlist);
                    }
                    else{
                        // An empty page ends the run. print_data is cleared and five newlines are
                        // fed, so no continue dialog follows.
                        print_data=false;
                        printlist= "\n\n\n\n\n";
                        goToPrintData(printlist);
                    }
                }
                else{
                    // A failed result also just feeds blank lines with print_data cleared.
                    print_data=false;
                    printlist= "\n\n\n\n\n";
                    goToPrintData(printlist.replaceAll("\t","  "));
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {

            }
        });
    }

    //针对各个机型的打印方法
    private void goToPrintData(String printdata){
        // Model strings are checked in order and the first match picks the printer path. Any model
        // that matches none falls through to FormatTextActivity.
        if (CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8") || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0) {
            Syt.goToPrintSYTData(this, new String[]{printdata},null);
        } else if (CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||
                CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
            goToPrintChargeListDetailsV1Data(printdata);
        } else if (CacheInstance.getmodel().equals("N910") || CacheInstance.getmodel().equals("N900") || CacheInstance.getmodel().equals("i9100")) {
            goToPrintChargeListDetailsN900Data(printdata);
        } else if (CacheInstance.getmodel().equals("P2000L")) {
            goToPrintChargeListDetailsP2000LData(printdata);
        }  else {
            FormatTextActivity.goToPrintDailyListingData(printdata);
        }
        // The dialog is offered after dispatching only while print_data is set and more than one
        // slip is cached. The N900 path prints on its own thread, so the dialog can appear before
        // that print ends.
        if(print_data&&orderPrint.size()>1){
            PromptDialog();
        }
    }

    /* 清算连续打印提示框 */
    private void PromptDialog() {
        // Past the last slip the run ends without another prompt.
        if(orderPrint.size()-1<print_count){
            print_data=false;
            print_count=1;
            return;
        }
        // Builds the yes/no prompt that either prints the next cached slip or ends the run with a
        // blank feed.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_prompt2, null);
        final Button cancel = (Button) v.findViewById(R.id.cancel);
        final Button confirm = (Button) v.findViewById(R.id.confirm);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The minimum width is 70% of the display width; for example, a 720 px screen gives 504
        // px.
        v.setMinimumWidth((int) (width * 0.7));
        final Dialog dialog = new Dialog(this);
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.show();
        dialog.getWindow().setContentView(v);

        // Cancel feeds five blank lines with print_data cleared, which ends the run without
        // reopening the dialog. print_count is left as it is.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print_data=false;
                printlist= "\n\n\n\n\n";
                goToPrintData(printlist);
                dialog.dismiss();
            }
        });
        // Confirm advances print_count and prints the slip it pointed at, so the nested
        // goToPrintData call already sees the next position. With three slips, the button prints
        // slip 0, and the first and second confirms print slips 1 and 2.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(orderPrint.size()-1>=print_count){
                    goToPrintData(orderPrint.get(print_count++).getPrintstr().replace("{split}",""));
                }
                dialog.dismiss();
            }
        });
    }

    /* A8 交易流水打印 */
    private void goToPrintChargeListDetailsA8Data(String print) {
        // printer2 is set only by onResume's brand branch; on other models it is null here.
        printer2.startPrint(print);
    }

    /* 终端队旧打印机---交易流水打印 */
    private void goToPrintChargeListDetailsV1Data(final String print) {
        // printerInit is called before printText, and both report to mCallback. Any exception is
        // shown to the user and ends the run, so no continue dialog follows the failed slip.
        try {
            woyouService.printerInit(mCallback);
            woyouService.printText(print,mCallback);
        } catch (Exception e) {
            e.printStackTrace();
            print_data=false;
            showMessage("打印异常：" + e, 1);
        }
    }

    /* N900 交易流水打印 */
    private void goToPrintChargeListDetailsN900Data(final String print) {
        // Runs on a new thread because the printer calls block, for up to 60 seconds for the print
        // itself.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // i9100 uses I9100Printer with {split} removed and skips the status check.
                if (CacheInstance.getmodel().equals("i9100")) {
                    I9100Printer.doPrint(print.replace("{split}",""));
                } else {
                    // An abnormal printer status is reported through showMessage and nothing is
                    // printed.
                    if (printer.getStatus() != PrinterStatus.NORMAL) {
                        showMessage("打印失败！打印机状态不正常", 1);
                        return;
                    }
                    try {
                        showMessage("打印中......\r\n", 0);
                        printer.init();
                        // {split} markers are removed and the call waits up to 60 seconds. The
                        // result is shown, then the paper is fed by two lines.
                        PrinterResult result = printer.print(print.replace("{split}",""), 60, TimeUnit.SECONDS);
                        showMessage("打印结果：" + result.toString(), 3);

                        /* 走纸两行 */
                        printer.paperThrow(ThrowType.BY_LINE, 2);
                    } catch (Exception e) {
                        // Print errors are reported through showMessage rather than rethrown, so
                        // the thread always ends quietly.
                        e.printStackTrace();
                        showMessage("打印异常：" + e, 1);
                    }
                }
            }
        }).start();
    }

    /* P2000L 交易流水打印 */
    private void goToPrintChargeListDetailsP2000LData(String print) {
        // Wraps the text as a single content entry in a JSON array under the key spos, which is
        // the string passed to UMPay. A JSONException leaves whatever was built so far.
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray.put(PrintUtils.setStringContent(print, 1, 2));
            json.put("spos", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Print settings are fixed: no image, the named font file, line spacing 4 and printGary 0.
        PrintInfo printInfo = new PrintInfo();
        printInfo.imagePath = null;
        printInfo.fontType = "simsun.ttc";//字体样式
        printInfo.lineSpace = 4;
        printInfo.printGary = 0;
        // All callbacks only write to standard output, so a failed print is not shown to the user.
        UMPay.getInstance().print(json.toString(), printInfo, new BasePrintCallback() {
            @Override
            public void onReBind(int code, String message) {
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
            public void onError(int code, String message) {
                System.out.println("onError");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the reference to the shared OkHttpHelper before the activity is destroyed.
        mHttpHelper = null;
        super.onDestroy();
    }

    /* 打印机用 */
    @Override
    protected void onResume() {
        super.onResume();
        // When Syt.hasSYT is false, each resume on the four brand models binds the device service
        // again and builds a fresh printer2 with empty info and crash handlers.
        if (!Syt.hasSYT) {
            if (CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||
                    CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N")) {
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
    }

    /* 打印机用 */
    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds on pause only when the stored self_help_pay_voice value is empty. A non-empty
        // value keeps the binding while the activity is paused.
        if (!Syt.hasSYT) {
            if ((CacheInstance.getBrandModel().equals("SUNMI-V1")||CacheInstance.getBrandModel().equals("SUNMI-t1host")||
                    CacheInstance.getBrandModel().equals("SUNMI-P1")||CacheInstance.getBrandModel().equals("SUNMI-P1N"))
                    && CacheInstance.getInstance().getStoredData(this, "self_help_pay_voice").isEmpty()) {
                unbindDeviceService();
            }
        }
    }
}
