/*
 * Lists the pre-authorization records for the cached merchant over a seven-day window, ten per
 * page, in a pull-to-refresh list. onCreate builds the views and loads page 1. Refresh resets to
 * page 1 and clears the list, and load-more increments the page. A fetch shows the loading
 * HintDialog only when no pull gesture is timing (sendDelayedBegin is 0). ShutHintDialog sends the
 * gesture's finish message once its response is in. A
 * successful response appends to the list shared with the adapter and sets the status later passed
 * to loadmoreFinish.
 */
package com.yl.shuazhanggui.activity.homePage.preLicensing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.adapter.AdapterPreLicensingRecord;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.PreLicensingRecordResult;
import com.yl.shuazhanggui.myView.BToast;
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

public class PreLicensingRecordActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private Button button_back;
    private ListView listView;
    /**
     * The adapter holds this same list, so it is cleared and appended in place.
     */
    private ArrayList<PreLicensingRecordResult.Items> records = new ArrayList<PreLicensingRecordResult.Items>();
    private AdapterPreLicensingRecord adapter;
    private OkHttpHelper mHttpHelper;
    private int page = 1;
    private PullToRefreshLayout ptrl;
    /**
     * Set to 0 after a page with items and 2 after an empty page. It is handed to loadmoreFinish.
     */
    private int pullToRefreshLayoutStats;
    /**
     * The empty-state text, hidden once any records arrive.
     */
    private TextView isRecode;
    /**
     * The window is computed once, when the activity is constructed. The end is the creation time
     * and the start is seven days earlier, for example day 10 gives day 3. Refreshing does not
     * move the window.
     */
    Date endDate = new Date();
    Date startDate = Util.Date.getDate(endDate, Calendar.DATE, -7);
    /**
     * Created lazily by getHintDialog and reused after that.
     */
    HintDialog hintDialog = null;
    /**
     * Millisecond start time of a pull gesture. A nonzero value suppresses the dialog, and
     * ShutHintDialog clears it.
     */
    private long sendDelayedBegin = 0;
    private long sendDelayedEnd = 0;
    /**
     * Whole seconds between the gesture start and the response, computed in ShutHintDialog.
     */
    private long delayedTimes = 0;
    /** Closes the pull layout of the running gesture; ShutHintDialog sends it once the reply is in. */
    private Handler finishHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_licensing_record);
        mHttpHelper = OkHttpHelper.getInstance();
        initView();
        // sendDelayedBegin is still 0 on the initial load, so the loading dialog is shown.
        getPreLicensingRecordData();
    }

    private void initView() {
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.content_view);
        adapter = new AdapterPreLicensingRecord(this, records);
        listView.setAdapter(adapter);
        ptrl.setOnRefreshListener(this);
        isRecode = (TextView) findViewById(R.id.isRecode);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
        }
    }

    private void getPreLicensingRecordData() {//预授权记录
        StartHintDialog();
        String URL = HttpPath.httpPath3() + "unipay/synorders?";
        Map params = new HashMap();
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        params.put("start_time", Util.Date.getDateString(startDate));
        params.put("end_time", Util.Date.getDateString(endDate));
        params.put("page_size", "10");
        params.put("page", String.valueOf(page));
        // trace_num is always sent empty and client_type is always "0". The dates are formatted by
        // Util.Date.getDateString.
        params.put("trace_num", "");
        params.put("client_type", "0");
        // In debug builds, the URL and parameters are printed to stdout.
        if (HttpPath.isDebug)
            System.out.println("===" + URL + params);

        mHttpHelper.post(URL, params, new FBSimpleCallBack<PreLicensingRecordResult>(PreLicensingRecordActivity.this) {
            @Override
            public void onSuccess(Response response, PreLicensingRecordResult result) {
                // The dialog is closed first, so every success outcome closes it.
                ShutHintDialog();
                // A false isSuccess shows the server's message and leaves the list and status
                // unchanged.
                if (result.isSuccess()) {
                    // An empty page means the end of the data. It shows a toast, sets status 2,
                    // and leaves the list as it is.
                    if (result.getItems() == null || result.getItems().size() <= 0) {
                        BToast.show("数据加载完毕!");
                        pullToRefreshLayoutStats = 2;
                        return;
                    }
                    isRecode.setVisibility(View.GONE);
                    records.addAll(result.getItems());
                    adapter.notifyDataSetChanged();
                    pullToRefreshLayoutStats = 0;
                } else
                    BToast.show(result.getResult_msg());
            }

            // Errors and network failures close the dialog. The status keeps its previous value;
            // a network failure is reported and gives back the page a load-more advanced.
            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                ShutHintDialog();
            }

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
                BToast.show("服务端连接异常！");
                if (page > 1) page--;
            }
        });

    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        // removeAll(records) empties the list. Notifying immediately clears the view before the
        // new page arrives.
        records.removeAll(records);
        adapter.notifyDataSetChanged();
        // Marks the gesture start, which makes StartHintDialog skip the dialog during a pull.
        sendDelayedBegin = System.currentTimeMillis();
        getPreLicensingRecordData();
        // ShutHintDialog sends this message once the request is answered.
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(0);
            }
        };
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        sendDelayedBegin = System.currentTimeMillis();
        // The page is advanced before the request so that the fetch asks for the next page.
        page++;
        getPreLicensingRecordData();
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                pullToRefreshLayout.loadmoreFinish(pullToRefreshLayoutStats);
            }
        };
    }

    /**
     * Creates the dialog on first use and returns the cached instance after that, so it never
     * returns null.
     */
    public HintDialog getHintDialog() {
        if (hintDialog == null) {
            hintDialog = new HintDialog(this);
        }
        return hintDialog;
    }

    /**
     * The dialog is shown only for fetches not started by a pull gesture.
     */
    private void StartHintDialog() {
        if (sendDelayedBegin == 0) {
            getHintDialog().setTitle("正在加载数据...").show();
        }
    }

    /**
     * The delay is computed in whole seconds. For example, a begin of 1000 ms and an end of 3500
     * ms gives 2500 / 1000 = 2. The timestamps are then reset, so the next non-gesture fetch shows
     * the dialog again, and the gesture's finish message is sent.
     */
    private void ShutHintDialog() {
        if (sendDelayedBegin != 0) {
            sendDelayedEnd = System.currentTimeMillis();
            delayedTimes = (sendDelayedEnd - sendDelayedBegin) / 1000;
            sendDelayedBegin = 0;
            sendDelayedEnd = 0;
            // Queued behind the reply's callback, so the indicator closes after it.
            finishHandler.sendEmptyMessage(0);
        }
        if (getHintDialog() != null) {
            getHintDialog().dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The helper reference is cleared before the base class teardown.
        mHttpHelper = null;
        super.onDestroy();
    }
}
