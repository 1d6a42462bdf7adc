/*
 * Shows the current merchant's cashiers in a pull-to-refresh list, loaded 20 per page. On create
 * it first logs in again with cached credentials to get a JWT token and puts it on the shared
 * OkHttpHelper; only then does it load the first page. getData builds the query from the page
 * counter and the filter fields, keeps only non-deleted rows, and advances page after each
 * successful response. Refresh, search, filter confirm and onResume reset paging before fetching,
 * while load-more keeps it and appends. A lazily built filter panel sets status and mstatus, and
 * tapping a row opens the detail screen for that cashier.
 */
package com.yl.shuazhanggui.managercashier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.McLoginResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;
import com.yl.shuazhanggui.myView.refresh.PullableListView;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Managercashier extends BaseActivity {
    /**
     * Shared with the adapter by reference. Every change is followed by notifyDataSetChanged so
     * the list view stays in step.
     */
    private ArrayList<CashierBean.Databean.Cashier> records = new ArrayList<CashierBean.Databean.Cashier>();
    McListAdapter adapter;
    RelativeLayout root;
    PullToRefreshLayout ptrl;
    /**
     * page is the next page to request; it starts at 1 and grows only after a successful response.
     * ismore decides whether that response is appended (true) or replaces the list (false).
     */
    int page = 1;
    boolean ismore;
    /**
     * Filter values, where an empty string means the parameter is left out. status and mstatus are
     * set by the filter panel to "1" or "0"; cashiername and username come from the search fields.
     */
    String status = "", mstatus = "", cashiername = "", username = "";
    View filter;
    String jwtToken;
    /**
     * Skips the onResume reload on the first start, because the first load comes from login() once
     * the token arrives.
     */
    boolean first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mc_main, null);
        super.setContentView(root);
        adapter = new McListAdapter(this, records);
        PullableListView cv = (PullableListView) super.findViewById(R.id.content_view);
        cv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onevent("cashier_detail");
                Intent it = new Intent(Managercashier.this, MCCashierDetail.class);
                // The row position indexes records directly, and the chosen cashier is passed as a
                // Serializable under the key "data".
                it.putExtra("data", records.get(i));
                startActivity(it);
            }
        });
        cv.setAdapter(adapter);
        ptrl = (PullToRefreshLayout) findViewById(R.id.list);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // The list is emptied before page 1 is requested. The spinner closes on a fixed
                // 500 ms timer, not when the response arrives.
                page = 1;
                records.removeAll(records);
                adapter.notifyDataSetChanged();
                getData();
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pullToRefreshLayout.refreshFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Sets ismore so the next successful page is appended. The spinner closes after a
                // fixed 1000 ms whether or not data has come back.
                ismore = true;
                getData();
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
        });
        // The first getData happens inside login's success callback, after the token has been
        // stored.
        login();
    }

    private void getData() {
        // For example, with page 2 this gives
        // ".../cashier/list?merchant_num=<num>&page=2&pagesize=20" before any filters are added.
        String httppath = HttpPath.httpPath6() + "platformapi/business/cashier/list?merchant_num=" + CacheInstance.getInstance().getMerchant_num() + "&page=" + page + "&pagesize=" + 20;
        // A level-2 user is limited to their own username, and all filter fields are ignored.
        // Other levels add each filter only when it is non-empty, and record an onevent for each
        // one used. The search texts are percent-encoded, so a space, "&" or Chinese stays in its
        // parameter.
        if (CacheInstance.getInstance().getUserLevel() == 2) {
            httppath = httppath + "&username=" + CacheInstance.getInstance().getUsername();
        } else {
            if (status.length() > 0) {
                httppath = httppath + "&status=" + status;
                onevent("select_status");
            }
            if (mstatus.length() > 0) {
                httppath = httppath + "&mstatus=" + mstatus;
                onevent("select_role");
            }
            if (cashiername.length() > 0) {
                httppath = httppath + "&cashiername=" + Uri.encode(cashiername);
                onevent("select_name");
            }
            if (username.length() > 0) {
                httppath = httppath + "&username=" + Uri.encode(username);
                onevent("select_account");
            }
        }
        if (HttpPath.isDebug) System.out.println("===" + httppath);
        OkHttpHelper.getInstance().get(httppath, true, this, new FBSimpleCallBack<CashierBean>(this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onFail(Request request, IOException e) {
                BToast.show("服务端连接异常！");
                // A failed request resets page, status, mstatus and ismore, and the filter panel
                // with them, but keeps the search text. The rows go too, so a later load-more
                // does not append page 1 to them again.
                page = 1;
                status = "";
                mstatus = "";
                ismore = false;
                serreset(null);
                records.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Response response, CashierBean result) {
                try {
                    if (result != null && result.getCode().equals("SUCCESS")) {
                        // Replaces the list unless this is a load-more. Refresh has already
                        // cleared it, so clearing again is harmless.
                        if (!ismore) {
                            records.clear();
                        }
                        for (CashierBean.Databean.Cashier ob : result.getData().getList()) {
                            // Only rows whose is_delete is "0" are kept. For example, if 20 rows
                            // come back and 3 are marked "1", only 17 are added, yet page still
                            // advances by one.
                            if (ob.getIs_delete().equals("0")) {
                                records.add(ob);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        page++;
                    } else {
                        // A non-success code only shows the server message; page and the list stay
                        // unchanged.
                        BToast.show(result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show("服务端返回异常！");
                page = 1;
                status = "";
                mstatus = "";
                ismore = false;
                serreset(null);
                records.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen reloads page 1 and clears status and mstatus, so changes
        // made there show up. The search text is kept; the filter panel is reset to match.
        if (!first) {
            page = 1;
            status = "";
            mstatus = "";
            ismore = false;
            serreset(null);
            getData();
        }
        first = false;
    }

    public void mcnew(View v) {
        // Only user level 0 may add cashiers; every other level gets a toast instead.
        if (CacheInstance.getInstance().getUserLevel() == 0) {
            onevent("add_cashier");
            Intent it = new Intent(Managercashier.this, MCCashierNew.class);
            startActivity(it);
        } else {
            Toast.makeText(this, "你没有该权限", Toast.LENGTH_LONG).show();
        }
    }

    public void mcser(View v) {
        // Search reads both text fields and keeps any status or mstatus already chosen, then
        // replaces the list with page 1.
        cashiername = ((EditText) findViewById(R.id.name)).getText().toString();
        username = ((EditText) findViewById(R.id.acc)).getText().toString();
        page = 1;
        ismore = false;
        getData();

    }

    public void back(View v) {
        finishcalled = true;
        finish();
    }

    public void mc_filter(View v) {
        // Toggles the panel: if it is showing it is hidden, otherwise it is built if needed and
        // then shown.
        if (filter != null && filter.isShown()) {
            filter.setVisibility(View.INVISIBLE);
        } else {
            if (filter == null) {
                // Built once, on first open, and added to root below the header by using the
                // header's measured height as its top margin. serreset then puts the options and
                // the filter state into their cleared form.
                filter = LayoutInflater.from(this).inflate(R.layout.mc_main_filter, null);
                View head = root.findViewById(R.id.head);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = head.getHeight();
                root.addView(filter, lp);
                serreset(null);
            }
            filter.setVisibility(View.VISIBLE);
            // Brings the panel to the front so it draws over the list that shares root.
            root.bringChildToFront(filter);
        }
    }

    public void serok(View v) {
        // Has no effect before the panel has ever been opened. Otherwise it hides the panel and
        // reloads page 1 with the current choices.
        if (filter == null) return;
        filter.setVisibility(View.INVISIBLE);
        page = 1;
        ismore = false;
        getData();
    }

    /**
     * Greys all four options, hides check marks i1 to i4, and clears status, mstatus and paging.
     * It does not fetch; serok or another action must follow.
     */
    public void serreset(View v) {
        if (filter == null) return;
        ((TextView) filter.findViewById(R.id.s1)).setTextColor(0xffa0a0a0);
        ((TextView) filter.findViewById(R.id.s2)).setTextColor(0xffa0a0a0);
        ((RelativeLayout) filter.findViewById(R.id.s1rr)).setBackgroundResource(R.drawable.buttonstyle12);
        ((RelativeLayout) filter.findViewById(R.id.s2rr)).setBackgroundResource(R.drawable.buttonstyle12);
        filter.findViewById(R.id.i1).setVisibility(View.INVISIBLE);
        filter.findViewById(R.id.i2).setVisibility(View.INVISIBLE);

        ((TextView) filter.findViewById(R.id.s3)).setTextColor(0xffa0a0a0);
        ((TextView) filter.findViewById(R.id.s4)).setTextColor(0xffa0a0a0);
        ((RelativeLayout) filter.findViewById(R.id.s3rr)).setBackgroundResource(R.drawable.buttonstyle12);
        ((RelativeLayout) filter.findViewById(R.id.s4rr)).setBackgroundResource(R.drawable.buttonstyle12);
        filter.findViewById(R.id.i3).setVisibility(View.INVISIBLE);
        filter.findViewById(R.id.i4).setVisibility(View.INVISIBLE);
        mstatus = "";
        status = "";
        page = 1;
        ismore = false;
    }

    /**
     * s1rr and s2rr are exclusive choices for status ("1" and "0"). The chosen one gets blue
     * 0xff3598e8 text, buttonstyle11 and its check mark.
     */
    public void s1rr(View v) {
        if (filter == null) return;
        ((TextView) filter.findViewById(R.id.s1)).setTextColor(0xff3598e8);
        ((TextView) filter.findViewById(R.id.s2)).setTextColor(0xffa0a0a0);
        ((RelativeLayout) filter.findViewById(R.id.s1rr)).setBackgroundResource(R.drawable.buttonstyle11);
        ((RelativeLayout) filter.findViewById(R.id.s2rr)).setBackgroundResource(R.drawable.buttonstyle12);
        filter.findViewById(R.id.i1).setVisibility(View.VISIBLE);
        filter.findViewById(R.id.i2).setVisibility(View.INVISIBLE);
        status = "1";
    }

    public void s2rr(View v) {
        if (filter == null) return;
        ((TextView) filter.findViewById(R.id.s1)).setTextColor(0xffa0a0a0);
        ((TextView) filter.findViewById(R.id.s2)).setTextColor(0xff3598e8);
        ((RelativeLayout) filter.findViewById(R.id.s1rr)).setBackgroundResource(R.drawable.buttonstyle12);
        ((RelativeLayout) filter.findViewById(R.id.s2rr)).setBackgroundResource(R.drawable.buttonstyle11);
        filter.findViewById(R.id.i1).setVisibility(View.INVISIBLE);
        filter.findViewById(R.id.i2).setVisibility(View.VISIBLE);
        status = "0";
    }

    /**
     * s3rr and s4rr are exclusive choices for mstatus ("1" and "0"), styled the same way as the
     * status pair.
     */
    public void s3rr(View v) {
        if (filter == null) return;
        ((TextView) filter.findViewById(R.id.s3)).setTextColor(0xff3598e8);
        ((TextView) filter.findViewById(R.id.s4)).setTextColor(0xffa0a0a0);
        ((RelativeLayout) filter.findViewById(R.id.s3rr)).setBackgroundResource(R.drawable.buttonstyle11);
        ((RelativeLayout) filter.findViewById(R.id.s4rr)).setBackgroundResource(R.drawable.buttonstyle12);
        filter.findViewById(R.id.i3).setVisibility(View.VISIBLE);
        filter.findViewById(R.id.i4).setVisibility(View.INVISIBLE);
        mstatus = "1";
    }

    public void s4rr(View v) {
        if (filter == null) return;
        ((TextView) filter.findViewById(R.id.s3)).setTextColor(0xffa0a0a0);
        ((TextView) filter.findViewById(R.id.s4)).setTextColor(0xff3598e8);
        ((RelativeLayout) filter.findViewById(R.id.s3rr)).setBackgroundResource(R.drawable.buttonstyle12);
        ((RelativeLayout) filter.findViewById(R.id.s4rr)).setBackgroundResource(R.drawable.buttonstyle11);
        filter.findViewById(R.id.i3).setVisibility(View.INVISIBLE);
        filter.findViewById(R.id.i4).setVisibility(View.VISIBLE);
        mstatus = "0";
    }

    /**
     * Logs in again with the cached username, password and terminal details. The returned JWT
     * token is kept in this activity and on the OkHttpHelper singleton, where other requests made
     * through the helper can read it.
     */
    public void login() {
        String httppath = HttpPath.httpPath6() + "platformapi/business/site/login";
        Map<String, String> map = new HashMap<String, String>();
        map.put("service", "unipay.checkstand.login");
        map.put("username", CacheInstance.getInstance().getUsername());
        map.put("password", CacheInstance.getInstance().getPassword());
        map.put("dynamic_type", CacheInstance.getInstance().getDynamic_type());
        map.put("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
        map.put("client_type", CacheInstance.getInstance().getClient_type());

        if (HttpPath.isDebug) System.out.println("---" + httppath);
        OkHttpHelper.getInstance().post(httppath, map, new FBSimpleCallBack<McLoginResult>(this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            // Failure and error only show a toast, so the list stays empty until a refresh, search
            // or onResume calls getData.
            @Override
            public void onFail(Request request, IOException e) {
                BToast.show("服务端连接异常！");
            }

            @Override
            public void onSuccess(Response response, McLoginResult result) {
                // getData runs only when the response carries data. Without it, no token is set,
                // no list is requested and the server message is shown.
                if (result != null && result.getData() != null) {
                    jwtToken = result.getData().getJwtToken();
                    OkHttpHelper.getInstance().jwtToken = jwtToken;
                    getData();
                } else if (result != null) {
                    BToast.show(result.getMessage());
                }
            }

            @Override
            public void onError(Response response, int errorCode, String msg, Exception e) {
                BToast.show("服务端返回异常！");
            }
        });
    }

}
