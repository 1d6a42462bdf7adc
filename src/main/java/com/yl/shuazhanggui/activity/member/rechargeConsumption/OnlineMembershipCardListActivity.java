/*
 * Shows a paged list of member records: card consumption, card recharge or points, picked by two
 * top buttons (card vs points) and a radio group (consumption vs recharge). Every change of
 * filter, and every pull gesture, goes through reLoading. reLoading sets the adapter's mode flags
 * and calls one of three fetch methods. Each fetch posts the shared date range and the current
 * page with a page size of 20. On a non-empty successful reply to the latest request it appends to
 * records and advances page. The timing fields decide whether a loading dialog is shown, and the
 * reply of a gesture's load closes the pull layout.
 */
package com.yl.shuazhanggui.activity.member.rechargeConsumption;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.adapter.AdapterOnlineMembershipCardList;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.RechagerResult;
import com.yl.shuazhanggui.myView.CustomToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.okhttp.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OnlineMembershipCardListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,RadioGroup.OnCheckedChangeListener,View.OnClickListener {

    private ListView content_view;
    private PullToRefreshLayout ptrl;
    private TextView isRecode;

    private Button button_back;
    private Button online_membership_card_list;
    private Button integral_list;
    private RadioGroup radioderGroup;

    /**
     * Passed to loadmoreFinish: 0 after a successful non-empty page, 2 after a successful empty
     * one. Errors, failures and unsuccessful results leave the previous value in place.
     */
    private int pullToRefreshLayoutStats;

    /**
     * The list is handed to the adapter in initView. It is only ever changed in place, never
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<RechagerResult.RechagerFields> records = new ArrayList<>();
    private AdapterOnlineMembershipCardList adapter;

    private OkHttpHelper mHttpHelper;

    /**
     * 0 selects the card lists and 1 the points list; reLoading reads this together with
     * consumption_or_recharge to choose the service.
     */
    private int membership_card_or_integral = 0;//默认会员卡列表
    private int consumption_or_recharge = 0;//默认消费

    /**
     * Next page to request, starting at 1. It goes back to 1 on every filter change or pull-down
     * refresh and rises only after a non-empty successful reply.
     */
    private int page=1;

    /**
     * The date range is computed once, when the activity is constructed, and is not updated while
     * the activity lives. For example, on the 15th of a month nowDate is 14, so startDate is
     * Util.Date.getDate(endDate, Calendar.DATE, -14).
     */
    Calendar calendar= Calendar.getInstance();
    Date endDate=new Date();
    int nowDate = (calendar.get(Calendar.DAY_OF_MONTH))-1;
    Date startDate=Util.Date.getDate(endDate, Calendar.DATE, -nowDate);

    /**
     * Created lazily by getHintDialog and reused for every load.
     */
    HintDialog hintDialog = null;//数据加载提示框
    /**
     * 延时的计时
     * 开始加载时记录开始时间，加载结束时记录结束时间，两者之差作为收起刷新控件的延时。
     */
    private long sendDelayedBegin = 0;
    /**
     * sendDelayedBegin stays 0 except during a pull gesture, so StartHintDialog and ShutHintDialog
     * use it to tell gesture loads from button or radio loads.
     */
    private long sendDelayedEnd = 0;
    /**
     * onRefresh and onLoadMore keep their Handler here; ShutHintDialog sends it once the reply of
     * that gesture's load is in.
     */
    private Handler pullFinish;
    /**
     * Counts the list requests sent; a reply is taken only while its request is the latest one.
     */
    private int requests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_card_list);
        mHttpHelper = OkHttpHelper.getInstance();
        initView();
        // The first load is the card consumption list, page 1. sendDelayedBegin is still 0 here,
        // so the loading dialog is shown.
        getRecordsConsumptionData();
    }


    private void initView() {
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);

        online_membership_card_list = (Button) findViewById(R.id.online_membership_card_list);
        online_membership_card_list.setOnClickListener(this);

        integral_list = (Button) findViewById(R.id.integral_list);
        integral_list.setOnClickListener(this);

        radioderGroup = (RadioGroup) findViewById(R.id.main_radio);
        radioderGroup.setOnCheckedChangeListener(this);
        ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        content_view = (ListView) findViewById(R.id.content_view);
        adapter = new AdapterOnlineMembershipCardList(this,records);
        content_view.setAdapter(adapter);
        ptrl.setOnRefreshListener(this);
        isRecode = (TextView) findViewById(R.id.isRecode);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The "no record" view stays visible until some fetch returns a non-empty page, which
        // hides it.
        isRecode.setVisibility(View.VISIBLE);
        page = 1;
        // Clearing before the reload keeps the new page 1 from being appended after rows of the
        // old filter.
        records.removeAll(records);
        adapter.notifyDataSetChanged();
        switch (checkedId) {
            case R.id.radio_button0:
                consumption_or_recharge = 0;
                reLoading();//数据刷新
                break;
            case R.id.radio_button1:
                consumption_or_recharge = 1;
                reLoading();//数据刷新
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.online_membership_card_list:
                // Switching tab keeps the current consumption_or_recharge choice and restarts
                // paging from page 1 under the new tab.
                membership_card_or_integral = 0;
                isRecode.setVisibility(View.VISIBLE);
                page = 1;
                records.removeAll(records);
                adapter.notifyDataSetChanged();
                online_membership_card_list.setTextColor(getResources().getColor(R.color.color_blue));
                online_membership_card_list.setBackground(getResources().getDrawable(R.drawable.bg_white_rounded_corners_left));
                integral_list.setTextColor(getResources().getColor(R.color.white));
                integral_list.setBackgroundColor(getResources().getColor(R.color.transparent));
                reLoading();//调用加载方法重新加载
                break;
            case R.id.integral_list:
                membership_card_or_integral = 1;
                isRecode.setVisibility(View.VISIBLE);
                page = 1;
                records.removeAll(records);
                adapter.notifyDataSetChanged();
                online_membership_card_list.setTextColor(getResources().getColor(R.color.white));
                online_membership_card_list.setBackgroundColor(getResources().getColor(R.color.transparent));
                integral_list.setTextColor(getResources().getColor(R.color.color_blue));
                integral_list.setBackground(getResources().getDrawable(R.drawable.bg_white_rounded_corners_right));
                reLoading();//调用加载方法重新加载
                break;
        }
    }


    /**
     * 刷新重新加载数据
     */
    private void  reLoading(){

        // For points, both radio choices call the same service; only the adapter's
        // consumption_or_recharge flag differs between them.
        if (membership_card_or_integral == 0) {
            //会员消耗卡情况
            adapter.setMembership_card_or_integral(0);
            if(consumption_or_recharge == 0){
                //消耗
                adapter.setConsumption_or_recharge(0);
                getRecordsConsumptionData();//会员消耗卡信息
            }else if(consumption_or_recharge == 1){
                //充值
                adapter.setConsumption_or_recharge(1);
                getTopUpRecordData();
            }

        } else if (membership_card_or_integral == 1) {
            //积分使用情况
            adapter.setMembership_card_or_integral(1);
            if(consumption_or_recharge == 0){
                //消耗
                adapter.setConsumption_or_recharge(0);
                getIntegralRecordData();//积分记录
            }else if(consumption_or_recharge == 1){
                //充值
                adapter.setConsumption_or_recharge(1);
                getIntegralRecordData();//积分记录
            }

        }

    }


    /**
     * 获取会员卡消费记录列表
     */
    private void getRecordsConsumptionData() {

        // The dialog appears only for button, radio and first loads; pull gestures set
        // sendDelayedBegin first, so StartHintDialog skips them.
        StartHintDialog();
        String url = HttpPath.httpPath()+"?";
        Map<String,String> params = new HashMap<>();
        params.put("service","unipay.checkstand.resume");
        params.put("start_date", Util.Date.getDateString(startDate));
        params.put("end_date", Util.Date.getDateString(endDate));
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        params.put("page",String.valueOf(page));
        // The page number and this size of 20 together select the slice of records; page is
        // advanced only in onSuccess below.
        params.put("page_size","20");
        final int sent = ++requests;
        mHttpHelper.post(url, params, new FBSimpleCallBack<RechagerResult>(this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, RechagerResult result) {
                // The reply of a request sent before a later filter change or pull is dropped;
                // the later request's reply closes the dialog and fills the list.
                if (sent != requests) return;
                ShutHintDialog();

                // A null result or one not marked successful dismisses the dialog but changes no
                // list state, page or pullToRefreshLayoutStats.
                if(result != null && result.isSuccess()){
                    if(result.getLists()!= null && result.getLists().size()>0){

                        isRecode.setVisibility(View.GONE);
                        // The page is incremented only when rows arrived. An empty page leaves it
                        // unchanged, so a later load-more asks for the same page again.
                        page ++;
                        records.addAll(result.getLists());
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayoutStats = 0;
                    }else{
                        pullToRefreshLayoutStats = 2;
                    }
                }
            }

            @Override
            public void onError(Response response, int statusCode, String message,Exception e) {
                ShutHintDialog();
                // The server's message is shown for 1000 ms; onFail below dismisses the dialog
                // without any message.
                CustomToast.showToast(OnlineMembershipCardListActivity.this, message, 1000);
            }

            @Override
            public void onFail(Request request, IOException exception) {

                ShutHintDialog();

            }
        });
    }

    /**
     * 获取会员卡充值记录列表
     */
    private void getTopUpRecordData(){

        StartHintDialog();
        String url = HttpPath.httpPath()+"?";
        Map<String,String> params = new HashMap<>();
        params.put("service","unipay.checkstand.recharge");
        params.put("start_date", Util.Date.getDateString(startDate));
        params.put("end_date", Util.Date.getDateString(endDate));
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        // Of the three services, only the recharge request also sends the terminal's unique
        // number.
        params.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        params.put("page",String.valueOf(page));
        params.put("page_size", "20");
        final int sent = ++requests;
        mHttpHelper.post(url, params, new FBSimpleCallBack<RechagerResult>(this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, RechagerResult result) {
                if (sent != requests) return;
                ShutHintDialog();
                if(result != null && result.isSuccess()){
                    if(result.getLists()!= null && result.getLists().size()>0){

                        isRecode.setVisibility(View.GONE);
                        page ++;
                        records.addAll(result.getLists());
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayoutStats = 0;
                    }else{
                        pullToRefreshLayoutStats = 2;
                    }
                }
            }

            @Override
            public void onError(Response response, int statusCode, String message,Exception e) {
                ShutHintDialog();
                CustomToast.showToast(OnlineMembershipCardListActivity.this, message, 1000);
            }

            @Override
            public void onFail(Request request, IOException exception) {

                ShutHintDialog();

            }
        });

    }

    /**
     * 获取积分记录列表
     */
    private void getIntegralRecordData(){

        StartHintDialog();
        String url = HttpPath.httpPath()+"?";
        Map<String,String> params = new HashMap<>();
        params.put("service","unipay.checkstand.score");
        params.put("start_date", Util.Date.getDateString(startDate));
        params.put("end_date", Util.Date.getDateString(endDate));
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        params.put("page",String.valueOf(page));
        params.put("page_size", "20");
        final int sent = ++requests;
        mHttpHelper.post(url, params, new FBSimpleCallBack<RechagerResult>(this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, RechagerResult result) {
                if (sent != requests) return;
                ShutHintDialog();
                if(result != null && result.isSuccess()){
                    if(result.getLists()!= null && result.getLists().size()>0){

                        isRecode.setVisibility(View.GONE);
                        page ++;
                        records.addAll(result.getLists());
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayoutStats = 0;
                    }else{
                        pullToRefreshLayoutStats = 2;
                    }
                }
            }

            @Override
            public void onError(Response response, int statusCode, String message,Exception e) {
                // Unlike the other two fetches, an error here only closes the dialog and shows no
                // toast.
                ShutHintDialog();

            }

            @Override
            public void onFail(Request request, IOException exception) {

                ShutHintDialog();

            }
        });

    }

    /**
     * 下拉刷新数据
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // A pull-down restarts from page 1 with an emptied list, like a filter change.
        page = 1;
        records.removeAll(records);
        adapter.notifyDataSetChanged();
        // This is set before reLoading so the fetch skips the modal dialog and ShutHintDialog can
        // measure the load time.
        sendDelayedBegin = System.currentTimeMillis();

        reLoading();//数据刷新
        pullFinish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Refresh always finishes with state 0, whatever the reply was.
                pullToRefreshLayout.refreshFinish(0);
            }
        };
    }

    /**
     * 上拉加载更多数据
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 上拉加载操作

        sendDelayedBegin = System.currentTimeMillis();

        // Load-more does not reset page or records, so the fetch appends the next page under the
        // current filter.
        reLoading();//数据加载
        pullFinish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The message runs after the reply's callback has set pullToRefreshLayoutStats.
                pullToRefreshLayout.loadmoreFinish(pullToRefreshLayoutStats);
            }
        };
    }

    /**
     * 初始化HintDialog
     *
     * @return
     */
    public HintDialog getHintDialog() {
        // Once created, the dialog is kept, so every later call returns the same instance.
        if (hintDialog == null) {
            hintDialog = new HintDialog(this);
        }
        return hintDialog;
    }


    /**
     * 显示数据加载进度提示款
     */
    private void StartHintDialog(){

        // A non-zero start time marks a pull gesture, whose layout shows its own progress, so no
        // dialog is opened.
        if(sendDelayedBegin == 0){
            getHintDialog().setTitle("正在加载数据...").show();
        }
    }


    /**
     * 加载完成后关闭数据加载进度提示款
     */
    private void ShutHintDialog(){

        // After a gesture load, the gesture's Handler is sent and both timestamps are zeroed, so the
        // next non-gesture load shows the dialog again.
        if(sendDelayedBegin != 0){
            sendDelayedEnd = System.currentTimeMillis();
            pullFinish.sendEmptyMessage(0);
            sendDelayedEnd = 0;
            sendDelayedBegin = 0;
        }

        // getHintDialog always returns a dialog, so this dismiss always runs, even for gesture
        // loads where no dialog was shown.
        if (getHintDialog() != null) {
            getHintDialog().dismiss();
        }
    }

    @Override
    public void  onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The helper reference and the rows are dropped before the base class tears the activity
        // down.
        mHttpHelper = null;
        records.clear();
        super.onDestroy();
    }


}
