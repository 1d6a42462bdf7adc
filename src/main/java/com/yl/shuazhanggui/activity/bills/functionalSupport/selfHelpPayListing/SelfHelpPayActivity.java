/*
 * Lists self-service payment records for one channel (cashier_num "autowx", "autoali" or
 * "autojd"), one date range and one merchant, fetched ten per page into a ListView. A radio
 * change, a pull-to-refresh or the screening fragment's determine callback each reset page to 1,
 * clear records and refetch. Load-more requests the next page. getSelfHelpPayData is the only
 * request path. Its success handler appends records, advances page and sets
 * pullToRefreshLayoutStats, which the load-more handler passes to loadmoreFinish. sendDelayedBegin
 * links gesture timing to whether the loading dialog is shown, and the reply of a gesture's load
 * closes the pull layout. Tapping a row opens
 * SelfHelpPayDetailsActivity with that record's fields.
 */
package com.yl.shuazhanggui.activity.bills.functionalSupport.selfHelpPayListing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.adapter.AdapterSelfHelpPay;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.fragment.SelfHelpPayScreeningFragment;
import com.yl.shuazhanggui.json.RecordsResult;
import com.yl.shuazhanggui.myView.CustomToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;
import com.yl.shuazhanggui.okhttp.Util;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 自助收银
 */
public class SelfHelpPayActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, SelfHelpPayScreeningFragment.OnSelfHelpPayScreening, AdapterView.OnItemClickListener {

    private Button button_back, screening;
    private RadioGroup radioderGroup;
    private ListView content_view;
    private ArrayList<RecordsResult.Lists> records = new ArrayList<>();
    private PullToRefreshLayout ptrl;
    private AdapterSelfHelpPay adapter;
    private String startTime, endTime;
    /**
     * When true, the screening fragment is hidden, so the next screening click shows it. When
     * false, the next click hides it.
     */
    private boolean condition = true;
    /**
     * The next page to request, starting at 1. It advances only after a non-empty page arrives.
     */
    private int page = 1;

    Calendar calendar = Calendar.getInstance();
    Date endDate = new Date();
    /**
     * nowDate is the day of the month minus one; on the 15th it is 14. Its negation is passed to
     * Util.Date.getDate with endDate. These field initializers run once per activity instance, so
     * the default range is fixed when the activity is created.
     */
    int nowDate = calendar.get(Calendar.DATE) - 1;
    Date startDate = Util.Date.getDate(endDate, Calendar.DATE, -nowDate);

    private TextView isRecode;
    private String cashier_num;
    /**
     * Set to 0 after a non-empty page and 2 after an empty one. onLoadMore passes the value to
     * loadmoreFinish.
     */
    private int pullToRefreshLayoutStats;
    /**
     * The merchant filter sent only for user level 0. It starts as "all" and is replaced by the
     * mchnt_name chosen in the screening fragment.
     */
    private String selfHelpPayMerchantNum = "all";
    private OkHttpHelper mHttpHelper;
    /**
     * Numbers each records request; only the reply to the latest one is applied.
     */
    private int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_help_pay);
        mHttpHelper = OkHttpHelper.getInstance();
        initView();
        selfHelpPayMerchantNum="all";
    }

    private void initView() {
        startTime = Util.Date.getDateString(startDate);
        endTime = Util.Date.getDateString(endDate);

        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);

        screening = (Button) findViewById(R.id.screening);
        screening.setOnClickListener(this);

        radioderGroup = (RadioGroup) findViewById(R.id.main_radio);
        radioderGroup.setOnCheckedChangeListener(this);

        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        content_view = (ListView) findViewById(R.id.content_view);
        adapter = new AdapterSelfHelpPay(this, records);
        content_view.setAdapter(adapter);
        content_view.setOnItemClickListener(this);
        ptrl.setOnRefreshListener(this);
        isRecode = (TextView) findViewById(R.id.isRecode);
        // The first load uses "autowx", the same value the radio_button0 case sets.
        cashier_num = "autowx";
        getSelfHelpPayData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(SelfHelpPayActivity.this, SelfHelpPayDetailsActivity.class);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The amount passed on is total minus refund, formatted to two decimals. For example,
        // "100" and "20.5" give "79.50". A null or non-numeric fee makes Double.valueOf throw.
        String total_fee = decimalFormat.format(Double.valueOf(records.get(position).getTotal_fee()) - Double.valueOf(records.get(position).getRefund_fee()));
        intent.putExtra("total_fee", total_fee);
        intent.putExtra("cashier_num", records.get(position).getCashier_num());
        intent.putExtra("trans_time", records.get(position).getTrans_time());
        intent.putExtra("trace_num", records.get(position).getTrace_num());
        intent.putExtra("trans_subject", records.get(position).getTrans_subject());
        intent.putExtra("trans_type", records.get(position).getTrans_type());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
            case R.id.screening:
                super.onevent("aggregation_pay_save");
                // Alternates between showing and hiding the screening fragment on each click.
                if (condition) {
                    setChioceItem(0);
                    condition = false;
                } else {
                    setChioceItem(1);
                    condition = true;
                }
                break;
            default:
                break;
        }
    }

    //插入框 (screeningFragment:筛选)
    private void setChioceItem(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides first, so case 0 then shows the fragment again within the same transaction.
        hideFragments(transaction);
        switch (index) {
            case 0:
                // The fragment is created and added on first use, then reused through show and
                // hide.
                if (screening_f == null) {
                    screening_f = new SelfHelpPayScreeningFragment(this);
                    transaction.add(R.id.screening_view, screening_f);
                } else {
                    transaction.show(screening_f);
                }
                break;
            case 1:
                // Case 1 assumes screening_f already exists. onClick reaches it only after case 0
                // has run, and determine is called from the fragment itself.
                transaction.hide(screening_f);
                break;
        }
        transaction.commit();
    }

    private SelfHelpPayScreeningFragment screening_f;

    //隐藏所有fragment
    private void hideFragments(FragmentTransaction transaction) {
        if (screening_f != null) {
            transaction.hide(screening_f);
        }
    }

    //选择支付状态：checkedId控制切换不同的Button
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shows the no-records indicator until a non-empty page hides it in onSuccess.
        isRecode.setVisibility(View.VISIBLE);
        page = 1;
        // Empties the shared list the adapter was built on, so the ListView clears before the new
        // channel loads.
        records.removeAll(records);
        adapter.notifyDataSetChanged();
        switch (checkedId) {
            case R.id.radio_button0://微信
                cashier_num = "autowx";
                getSelfHelpPayData();
                break;
            case R.id.radio_button1://支付宝
                cashier_num = "autoali";
                getSelfHelpPayData();
                break;
            case R.id.radio_button2://京东
                cashier_num = "autojd";
                getSelfHelpPayData();
                break;
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        records.removeAll(records);
        adapter.notifyDataSetChanged();

        // A non-zero sendDelayedBegin makes StartHintDialog skip the dialog during the gesture.
        // ShutHintDialog turns the elapsed time into delayedTimes and, once this request is
        // answered, has finishHandler close the indicator.
        sendDelayedBegin = System.currentTimeMillis();
        getSelfHelpPayData();
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        };
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        sendDelayedBegin = System.currentTimeMillis();
        getSelfHelpPayData();
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs after the reply's onSuccess, so it passes the status of this request.
                pullToRefreshLayout.loadmoreFinish(pullToRefreshLayoutStats);
            }
        };
    }
    //Fragment传过来的值
    @Override
    public void determine(String mchnt_name, String startTime, String endTime) {
        // Hides the fragment and resets condition so that the next screening click shows it again.
        setChioceItem(1);
        condition = true;
        this.startTime = startTime;
        this.endTime = endTime;
        this.selfHelpPayMerchantNum = mchnt_name;
        isRecode.setVisibility(View.VISIBLE);
        page = 1;
        records.removeAll(records);
        adapter.notifyDataSetChanged();
        getSelfHelpPayData();
    }

    private void getSelfHelpPayData() {//自助收银
        StartHintDialog();
        String path;
        // Release builds use the httpPath4 endpoint. Debug builds use the unipay path on the
        // same server.
        if (!HttpPath.isDebug) {
            path = HttpPath.httpPath4() + "checkstand/unipayRecords";
        } else {
            path = HttpPath.server + "unipay/unipayRecords";
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("start_date", startTime);
        param.put("end_date", endTime);
        param.put("cashier_num", cashier_num);
        param.put("page", String.valueOf(page));
        param.put("page_size", "10");
        param.put("record_count", "1");
        // Level 0 users send is_admin=1 with the chosen merchant filter ("all" by default).
        // Everyone else is limited to their own cached merchant number.
        if(CacheInstance.getInstance().getUserLevel()==0){
            param.put("is_admin","1");
            param.put("merchant_num",selfHelpPayMerchantNum);
        }else{
            param.put("is_admin","0");
            param.put("merchant_num",CacheInstance.getInstance().getMerchant_num());
        }
        param.put("parentid",CacheInstance.getInstance().getParentid());
        param.put("token", CacheInstance.getInstance().getToken());
        if (HttpPath.isDebug){
            // the parameters carry the token, so only the path is printed
            System.out.println("==="+path);
        }

        final int thisRequest = ++requestCount;
        mHttpHelper.post(path, param, new FBSimpleCallBack<RecordsResult>(this) {
            @Override
            public void onSuccess(Response response, RecordsResult recordsResult) {
                ShutHintDialog();
                // A reply overtaken by a newer request (another channel, filter or refresh) is
                // dropped, so it is not added to the new list.
                if (thisRequest == requestCount && recordsResult != null && recordsResult.isSuccess()) {
                    if (recordsResult.getLists() != null && recordsResult.getLists().size() > 0) {
                        isRecode.setVisibility(View.GONE);
                        // Only the first record of the first page is flagged with
                        // setAccording_hidden(true).
                        if (page == 1) {
                            recordsResult.getLists().get(0).setAccording_hidden(true);
                        }
                        // An empty page leaves page unchanged, so the next load-more asks for the
                        // same page again.
                        page++;
                        records.addAll(recordsResult.getLists());
                        // The totals are replaced with the values from each page's response.
                        adapter.setTotal_amount(recordsResult.getTotal_amount());//总交易额
                        adapter.setRefund_amount(recordsResult.getRefund_amount());//退款总金额
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayoutStats = 0;
                    } else {
                        // An empty list leaves records as they are. A response that is not a
                        // success changes nothing, not even this status.
                        pullToRefreshLayoutStats = 2;
                    }
                }
            }

            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                ShutHintDialog();
                // Shows the server or HTTP error message for 1000 ms.
                CustomToast.showToast(SelfHelpPayActivity.this, msg, 1000);
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
                CustomToast.showToast(SelfHelpPayActivity.this, "服务端连接异常！", 1000);
            }

            @Override
            public void onRequestBefore(Request request) {
            }
        });
    }

    HintDialog hintDialog = null;

    /**
     * Creates a single HintDialog on first use and reuses it afterwards.
     */
    public HintDialog getHintDialog() {
        if (hintDialog == null)
            hintDialog = new HintDialog(this);
        return hintDialog;
    }

    private void StartHintDialog() {
        // The dialog is shown only when no pull gesture timing is active.
        if (sendDelayedBegin == 0) {
            getHintDialog().setTitle("正在加载数据...").show();
        }
    }

    private long sendDelayedBegin = 0, sendDelayedEnd = 0, delayedTimes = 0;
    private Handler finishHandler;

    private void ShutHintDialog() {
        if (sendDelayedBegin != 0) {
            sendDelayedEnd = System.currentTimeMillis();
            // Integer division keeps whole seconds: 2500 ms gives 2. Both timestamps then reset,
            // so later plain loads show the dialog again.
            delayedTimes = (sendDelayedEnd - sendDelayedBegin) / 1000;
            sendDelayedEnd = 0;
            sendDelayedBegin = 0;
            // Queued behind the reply's handler, so the indicator closes after it.
            finishHandler.sendEmptyMessage(0);
        }
        // getHintDialog creates the dialog if needed, so it is dismissed whether or not it was
        // ever shown.
        if (getHintDialog() != null) {
            getHintDialog().dismiss();
        }
    }
    @Override
    protected void onDestroy() {
        mHttpHelper=null;
        // Empties the shared list the adapter was built on.
        records.clear();
        super.onDestroy();
    }
}
