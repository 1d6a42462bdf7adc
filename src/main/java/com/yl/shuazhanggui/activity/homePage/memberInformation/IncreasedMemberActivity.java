/*
 * Shows the member records from the wxCardRecord endpoint in a pull-to-refresh list, with the
 * server's record count in a header text. onCreate reads the merchant number, parent id and user
 * level from CacheInstance, and init then wires the views and fetches page 1. Refresh resets the
 * page to 1 and clears the list before fetching again. Load-more increments the page and appends
 * the next page. Each fetch posts form parameters through the shared OkHttpHelper, and the success
 * callback appends to the list the adapter holds, then notifies it.
 */
package com.yl.shuazhanggui.activity.homePage.memberInformation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.adapter.AdapterIncreasedMember;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.IncreasedMemberResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IncreasedMemberActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private  OkHttpHelper mHttpHelper;
    private TextView increased_member_tv;
    private PullToRefreshLayout ptrl;
    private ListView listView;
    /**
     * The adapter holds this same list, so it is only mutated in place and never replaced.
     */
    private ArrayList<IncreasedMemberResult.IncreasedMember> increasedMemberList = new ArrayList<>();
    private AdapterIncreasedMember adapterIncreasedMember;
    private int user_level ;  //用户级别
    private String merchant_num;//商户号
    private String parentid;
    private int page_size = 10;
    /**
     * The page number starts at 1. onRefresh resets it and onLoadMore increments it before each
     * fetch.
     */
    private int page = 1;
    /**
     * Passed to loadmoreFinish: 0 after a page that has items, 2 after an empty one. Errors and
     * failures leave it as it was.
     */
    private int pullToRefreshLayoutStats;
    private long sendDelayedBegin = 0;
    /**
     * The Handler of the running refresh or load-more; the reply's callback sends it.
     */
    private Handler pullFinish;

    /**
     * The total most recently reported by the server, shown in the header text.
     */
    private int record_count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increased_member);
        mHttpHelper = OkHttpHelper.getInstance();
        // The cached identifiers are read once here and reused by every fetch.
        merchant_num = CacheInstance.getInstance().getMerchant_num();
        parentid =  CacheInstance.getInstance().getParentid();
        user_level =  CacheInstance.getInstance().getUserLevel();
        init();
    }

    private void init() {
        increased_member_tv = (TextView) findViewById(R.id.increased_member);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.content_view);
        adapterIncreasedMember = new AdapterIncreasedMember(this,increasedMemberList);
        listView.setAdapter(adapterIncreasedMember);
        listView.setOnItemClickListener(this);
        // The first load always requests page 1 with the page size of 10.
        getIncreasedMemberResult(merchant_num,page,page_size,parentid);

    }
    /**
     * The parameters shadow the fields of the same names, so callers pass the current page
     * explicitly.
     */
    private void getIncreasedMemberResult(String merchant_num, int page, int page_size,String parentid) {
        String strUrl = HttpPath.httpPath3() + "unipay/wxCardRecord?";
        Map params = new HashMap();
        // The level is read again from the cache here. Level 0 sends "all" for both parentid and
        // merchant_num, for example parentid=all, merchant_num=all, page_size=10, page=1. Any
        // other level sends the cached identifiers.
        if (CacheInstance.getInstance().getUserLevel() == 0){
            params.put("parentid", "all");
            params.put("merchant_num", "all");
        }else {
            params.put("merchant_num", merchant_num);
            params.put("parentid", parentid);
        }
        params.put("page_size", page_size + "");
        params.put("page",page+"");
        mHttpHelper.post(strUrl, params, new FBSimpleCallBack<IncreasedMemberResult>(IncreasedMemberActivity.this) {

            @Override
            public void onSuccess(Response response, IncreasedMemberResult result) {
                // Runs after this callback, so loadmoreFinish reads the status this reply set.
                if (pullFinish != null) pullFinish.sendEmptyMessage(0);
                // The count and header are updated before the empty-list check, so an empty page
                // still refreshes the header.
                record_count = result.getRecordcount();
                increased_member_tv.setText("今日新增会员："+record_count+"人");
                // A missing or empty list is the end of the data: status 2, and the list is left
                // untouched.
                if (result == null || result.getLists() == null || result.getLists().size() <= 0) {
                    pullToRefreshLayoutStats = 2;
                    return;
                }
                // Results are appended, so load-more accumulates pages. A fresh first page relies
                // on onRefresh having cleared the list.
                increasedMemberList.addAll(result.getLists());
                adapterIncreasedMember.notifyDataSetChanged();
                pullToRefreshLayoutStats = 0;
            }

            // Errors and network failures close the pull layout; a network failure is also
            // reported and gives back the page a load-more advanced.
            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                if (pullFinish != null) pullFinish.sendEmptyMessage(0);
            }

            @Override
            public void onRequestBefore(Request request) {
            }

            @Override
            public void onFail(Request request, IOException e) {
                if (pullFinish != null) pullFinish.sendEmptyMessage(0);
                BToast.show("服务端连接异常！");
                if (page > 1) IncreasedMemberActivity.this.page = page - 1;
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        // The list is cleared before the request so that the response fills it from the first
        // page.
        increasedMemberList.clear();
        adapterIncreasedMember.notifyDataSetChanged();
        getIncreasedMemberResult(merchant_num,page,page_size,parentid);
        // The reply's callback sends this Handler, so the indicator closes once the response is in.
        pullFinish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        };

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        sendDelayedBegin = System.currentTimeMillis();
        // The page is advanced before the request. For example, after the first load the next
        // request asks for page 2.
        page++;
        getIncreasedMemberResult(merchant_num,page,page_size,parentid);
        pullFinish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadmoreFinish(pullToRefreshLayoutStats);
            }
        };

    }


    /**
     * Item clicks are registered but do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHttpHelper = null;
    }
}
