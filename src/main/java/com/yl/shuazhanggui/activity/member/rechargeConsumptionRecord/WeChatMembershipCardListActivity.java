/*
 * Shows a paged list of WeChat membership-card records, either consumption or recharge depending
 * on the "payment_method" extra. onCreate picks the mode, then getWeChatMembershipCardListData
 * posts the merchant, cashier and page to the server and appends each returned page to records,
 * which the adapter displays. Pull-to-refresh resets to page 1 and clears the list; load-more asks
 * for the next page. The loading dialog shows only on the first load: refresh and load-more set
 * sendDelayedBegin first, and ShutHintDialog closes their pull layout once the reply is in before
 * clearing it.
 */
package com.yl.shuazhanggui.activity.member.rechargeConsumptionRecord;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.adapter.AdapterWeChatCardList;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.WeChatCardListResult;
import com.yl.shuazhanggui.myView.CustomToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信会员卡消费/充值记录列表
 */
public class WeChatMembershipCardListActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared with the adapter; it is cleared on refresh and extended by each
     * non-empty page, so the adapter must be notified after every change.
     */
    private ArrayList<WeChatCardListResult.Lists> records = new ArrayList<>();
    private AdapterWeChatCardList adapter;
    private OkHttpHelper mHttpHelper;
    private Button button_back;
    private TextView title_text;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView listView;
    /**
     * Mirrors payment_method (0 consumption, 1 recharge) and is copied into the adapter in
     * onCreate.
     */
    private int consumption_or_recharge = 0;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page, so an empty or
     * failed response makes load-more ask for the same page again.
     */
    private int page = 1;
    /**
     * Passed to loadmoreFinish: 0 after a page with rows, 2 after an empty page. It keeps its last
     * value when a request fails.
     */
    private int pullToRefreshLayoutStats;
    private int payment_method;
    /**
     * Nonzero only while a refresh or load-more request is running; StartHintDialog reads it to
     * skip the loading dialog for those requests.
     */
    private long sendDelayedBegin = 0;
    private long sendDelayedEnd = 0;
    /**
     * The Handler of the running refresh or load-more; ShutHintDialog sends it when the reply is in.
     */
    private Handler pullFinish;
    private TextView isRecode;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_membership_card_list);
        mHttpHelper = OkHttpHelper.getInstance();
        // A missing extra defaults to 0, which opens the consumption list.
        payment_method = getIntent().getIntExtra("payment_method", 0);
        initView();
        // Any value other than 0 or 1 leaves the title unset and sends no request.
        if (payment_method == 0) {
            title_text.setText("消费记录");
            consumption_or_recharge = 0;
            // initView must run first, because it creates the adapter.
            adapter.setConsumption_or_recharge(0);
            getWeChatMembershipCardListData();
        } else if (payment_method == 1) {
            title_text.setText("充值记录");
            consumption_or_recharge = 1;
            adapter.setConsumption_or_recharge(1);
            getWeChatMembershipCardListData();
        }
    }


    private void initView() {
        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);
        title_text = (TextView) findViewById(R.id.title_text);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.content_view);
        adapter = new AdapterWeChatCardList(this, records);
        listView.setAdapter(adapter);
        pullToRefreshLayout.setOnRefreshListener(this);
        isRecode = (TextView) findViewById(R.id.isRecode);
    }


    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
        }



    }
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        // Empties the shared list in place, so the adapter keeps the same list object.
        records.removeAll(records);
        adapter.notifyDataSetChanged();
        sendDelayedBegin = System.currentTimeMillis();
        getWeChatMembershipCardListData();
        pullFinish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        };
    }

    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // Unlike onRefresh, page and records stay as they are, so the new rows are appended.
        sendDelayedBegin = System.currentTimeMillis();
        getWeChatMembershipCardListData();
        pullFinish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadmoreFinish(pullToRefreshLayoutStats);
            }
        };
    }

    /**
     * 获取微信会员卡记录
     */
    private void getWeChatMembershipCardListData() {
        // On the first load sendDelayedBegin is 0, so the dialog appears; pull actions set it
        // beforehand and get no dialog.
        StartHintDialog();
        String url = HttpPath.httpPath4() + "checkstand/wxMerberRecord";
        Map<String, String> params = new HashMap<String, String>();
        params.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        params.put("cashier_num", CacheInstance.getInstance().getCashier_num());
        params.put("page", String.valueOf(page));
        // Pages are fixed at 20 rows.
        params.put("page_size", "20");
        params.put("list", "wxcard");
        if (HttpPath.isDebug) Log.d("wechat", "===" + url + params);
        mHttpHelper.post(url, params, new FBSimpleCallBack<WeChatCardListResult>(this) {
            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onSuccess(Response response, WeChatCardListResult weChatCardListResult) {
                ShutHintDialog();
                // If the result is not a success, the list, page and pullToRefreshLayoutStats all
                // stay unchanged.
                if (weChatCardListResult.isSuccess()) {
                    // A null or empty list counts as the end of the data; no rows are added and
                    // page does not advance.
                    if (weChatCardListResult.getLists() == null || weChatCardListResult.getLists().size() <= 0) {
                        pullToRefreshLayoutStats = 2;
                    } else {
                        isRecode.setVisibility(View.GONE);
                        // Advance only after rows arrive. For example, after pages 1 and 2 each
                        // return rows, page is 3.
                        page = page + 1;
                        records.addAll(weChatCardListResult.getLists());
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayoutStats = 0;
                    }
                }
            }

            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                ShutHintDialog();
                // onError shows the server message; onFail (an IO failure) shows a fixed one.
                CustomToast.showToast(WeChatMembershipCardListActivity.this, msg, 1000);
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
                CustomToast.showToast(WeChatMembershipCardListActivity.this, "服务端连接异常！", 1000);
            }
        });
    }

    HintDialog hintDialog = null;

    /**
     * Creates the dialog on first use and reuses the same instance afterwards.
     */
    public HintDialog getHintDialog() {
        if (null == hintDialog) {
            hintDialog = new HintDialog(this);
        }
        return hintDialog;
    }

    private void StartHintDialog() {
        if (sendDelayedBegin == 0) {
            getHintDialog().setTitle("正在加载数据...").show();
        }
    }

    private void ShutHintDialog() {
        if (sendDelayedBegin != 0) {
            sendDelayedEnd = System.currentTimeMillis();
            // Runs after this callback, so loadmoreFinish reads the status this reply set.
            pullFinish.sendEmptyMessage(0);
            sendDelayedEnd = 0;
            sendDelayedBegin = 0;
        }
        // getHintDialog never returns null, so dismiss always runs, even when the dialog was never
        // shown.
        if (getHintDialog() != null) {
            getHintDialog().dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        mHttpHelper = null;
        super.onDestroy();
    }
}
