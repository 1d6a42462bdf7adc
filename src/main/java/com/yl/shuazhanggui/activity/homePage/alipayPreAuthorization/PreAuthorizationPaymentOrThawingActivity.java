/*
 * Lists the merchant's pre-authorization orders for either payment or thawing, chosen by the
 * "pre_authorization_state" intent extra, and lets the user narrow the list by a typed number or a
 * scanned code. Every reload path (start, cancel, search, pull refresh, result code 10, scan
 * result) resets page to 1, clears the shared records list and calls getPreAuthorizationData. That
 * request's success callback appends the returned orders and advances page. room_num and trace_num
 * are one-shot filters: they are set just before a request and cleared when it succeeds.
 * sendDelayedBegin tells the loading-dialog helpers whether a request came from a pull gesture.
 */
package com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duoyi.provider.qrscan.activity.MipcaActivityCapture;
import com.duoyi.provider.qrscan.activity.ScanResult;
import com.duoyi.provider.qrscan.activity.ScanResultInterface;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.yl.shuazhanggui.R;
import com.yl.shuazhanggui.activity.BaseActivity;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.adapter.AdapterListPaymentOrThawing;
import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.json.PreAuthorizationStateResult;
import com.yl.shuazhanggui.myView.BToast;
import com.yl.shuazhanggui.myView.HintDialog;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;
import com.yl.shuazhanggui.okhttp.FBSimpleCallBack;
import com.yl.shuazhanggui.okhttp.OkHttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreAuthorizationPaymentOrThawingActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener,ScanResultInterface {

    private Button button_back;
    private TextView title_text;
    private RelativeLayout select_pre_authorization_layout;

    private LinearLayout search_pre_authorization_layout;

    private EditText room_number;

    private TextView enter_room_number;

    private Button search_or_cancel;

    private LinearLayout enter_room_number_lin;

    private ImageButton collection_QR;

    private PullToRefreshLayout ptrl;
    private ListView listView;

    private OkHttpHelper mHttpHelper;

    private TextView isRecode;

    /**
     * Backing list shared with the adapter. It is mutated in place and followed by
     * notifyDataSetChanged, so it must never be replaced by a new list.
     */
    private ArrayList<PreAuthorizationStateResult.Orders> records = new ArrayList<PreAuthorizationStateResult.Orders>();

    /**
     * Next page to request. It starts at 1, every reload resets it, and it is incremented only
     * when a page comes back non-empty.
     */
    private int page = 1;
    /**
     * Status handed to loadmoreFinish: 0 after a non-empty page, 2 after an empty first page.
     */
    private int pullToRefreshLayoutStats;
    private AdapterListPaymentOrThawing adapter;
    /**
     * Filters for the next request. room_num takes precedence; when it is empty, trace_num is sent
     * even if it is also empty.
     */
    private String room_num = "";
    private String trace_num = "";
    HintDialog hintDialog = null;
    /**
     * Non-zero only while a pull-refresh or load-more request is in flight, which suppresses the
     * loading dialog for that request.
     */
    private long sendDelayedBegin = 0;
    private long sendDelayedEnd = 0;
    /**
     * Whole seconds the last pull-gesture request took, computed in ShutHintDialog.
     */
    private long delayedTimes = 0;
    /** Closes the pull layout of the running gesture; ShutHintDialog sends it once the reply is in. */
    private Handler finishHandler;
    private String pre_authorization_state;
    private String payOrthawing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pre_authorization_payment_or_thawing);
        mHttpHelper = OkHttpHelper.getInstance();

        // The extra must be present: a missing value makes the equals calls below throw, and any
        // value other than "payment" or "thawing" leaves the title and payOrthawing unset.
        pre_authorization_state = getIntent().getStringExtra("pre_authorization_state");

        // Runs after the extra is read because initView passes pre_authorization_state to the
        // adapter.
        initView();

        if (pre_authorization_state.equals("payment")) {

            title_text.setText("预授权支付");
            payOrthawing = "payment";

        } else if (pre_authorization_state.equals("thawing")) {

            title_text.setText("预授权解冻");
            payOrthawing = "thawing";

        }

        // page is still 1 here, so the first screen loads the unfiltered first page.
        getPreAuthorizationData(page);
    }

    private void initView() {

        select_pre_authorization_layout = (RelativeLayout) findViewById(R.id.select_pre_authorization_layout);

        button_back = (Button) findViewById(R.id.button_back);
        button_back.setOnClickListener(this);

        title_text = (TextView) findViewById(R.id.title_text);

        search_pre_authorization_layout = (LinearLayout) findViewById(R.id.search_pre_authorization_layout);

        room_number = (EditText) findViewById(R.id.room_number);
        room_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The button label doubles as its mode, which onClick reads back. Whitespace-only
                // input counts as empty and turns it into cancel.
                if (room_number.getText().toString().trim().isEmpty()) {

                    search_or_cancel.setText("取消");

                } else {

                    search_or_cancel.setText("搜索");

                }

            }
        });

        search_or_cancel = (Button) findViewById(R.id.search_or_cancel);
        search_or_cancel.setOnClickListener(this);

        enter_room_number_lin = (LinearLayout) findViewById(R.id.enter_room_number_lin);

        enter_room_number = (TextView) findViewById(R.id.enter_room_number);
        enter_room_number.setOnClickListener(this);

        isRecode = (TextView) findViewById(R.id.isRecode);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (ListView) findViewById(R.id.content_view);
        adapter = new AdapterListPaymentOrThawing(this, records,pre_authorization_state);
        listView.setAdapter(adapter);
        ptrl.setOnRefreshListener(this);


        collection_QR = (ImageButton) findViewById(R.id.collection_QR);
        collection_QR.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                //返回
                onBackPressed();
                break;
            case R.id.enter_room_number:
                //输入微信/支付宝订单号
                records.removeAll(records);
                adapter.notifyDataSetChanged();
                search_pre_authorization_layout.setVisibility(View.VISIBLE);
                enter_room_number_lin.setVisibility(View.GONE);

                // Focus is forced and the soft keyboard is opened so the user can type at once.
                room_number.setFocusable(true);
                room_number.setFocusableInTouchMode(true);
                room_number.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(room_number, 0);

                break;
            case R.id.search_or_cancel:
                //搜索

                switch (search_or_cancel.getText().toString().trim()) {
                    case "取消":

                        search_pre_authorization_layout.setVisibility(View.GONE);

                        page = 1;
                        records.removeAll(records);
                        adapter.notifyDataSetChanged();
                        getPreAuthorizationData(page);

                        enter_room_number_lin.setVisibility(View.VISIBLE);


                        break;
                    case "搜索":
                        super.onevent("search_button");

                        // Length decides the filter kind: "123456789012" (12 characters) becomes
                        // trace_num, while "8023" becomes room_num.
                        if (room_number.getText().toString().trim().length()>=12) {
                            trace_num = room_number.getText().toString().trim();
                        } else {

                            room_num = room_number.getText().toString().trim();

                        }

                        page = 1;
                        records.removeAll(records);
                        adapter.notifyDataSetChanged();
                        // Clearing the box flips the button back to cancel through the text
                        // watcher; the captured filter is already held in a field.
                        room_number.setText("");
                        getPreAuthorizationData(page);

                        break;
                }

                break;
            case R.id.collection_QR:

                if (pre_authorization_state.equals("payment")){
                    super.onevent("pre_pay_scan");
                }else if (pre_authorization_state.equals("thawing")){
                    super.onevent("pre_unfreez_scan");
                }


                // Registers this activity to receive onScanResult; both settings are undone when
                // the result arrives.
                ScanResult.act = this;
                cam = true;

                Intent openCameraIntent = new Intent(PreAuthorizationPaymentOrThawingActivity.this, MipcaActivityCapture.class);
                //文字提醒
                openCameraIntent.putExtra("popt", title_text.getText().toString() + "需要使用摄像头扫码获取订单号");
                openCameraIntent.putExtra("state", "IdentifyQRCode");
                openCameraIntent.putExtra("payOrthawing", payOrthawing);
                openCameraIntent.putExtra("merchant_num", CacheInstance.getInstance().getMerchant_num());
                openCameraIntent.putExtra("terminal_unique_no", CacheInstance.getInstance().getTerminal_unique_no(this));
                openCameraIntent.putExtra("cashier_num", CacheInstance.getInstance().getCashier_num());
                startActivity(openCameraIntent);

                break;
        }
    }

    /**
     * The parameter shadows the page field, which the success callback increments on the activity
     * itself.
     */
    private void getPreAuthorizationData(int page) {

        // Shows the loading dialog only for non-gesture requests, because pull gestures have their
        // own indicator.
        StartHintDialog();


        String uri = HttpPath.httpPath3() + "unipay/AuthOrders?";

        Map<String, String> map = new HashMap<String, String>();

        map.put("merchant_num", CacheInstance.getInstance().getMerchant_num());
        map.put("page", String.valueOf(page));
        map.put("size", "20");
        map.put("freezeVersion", "2");

        // Only one filter is ever sent, and room_num wins if both are set.
        if (!room_num.isEmpty()) {
            map.put("room_num", room_num);
        } else {
            map.put("trace_num", trace_num);
        }

        OkHttpHelper.getInstance().post(uri, map, new FBSimpleCallBack<PreAuthorizationStateResult>(this) {

            @Override
            public void onRequestBefore(Request request) {

            }

            @Override
            public void onSuccess(Response response, PreAuthorizationStateResult result) {
                ShutHintDialog();
                // Filters are cleared only on success. After an error or failure they stay set and
                // apply to the next request.
                room_num = "";
                trace_num = "";

                if (result.isSuccess()) {

                    if (result.getOrders() != null && result.getOrders().size() > 0) {

                        isRecode.setVisibility(View.GONE);
                        // Example: page 1 returns 20 orders, page becomes 2, and the next
                        // load-more asks for page 2.
                        PreAuthorizationPaymentOrThawingActivity.this.page++;
                        records.addAll(result.getOrders());
                        adapter.notifyDataSetChanged();
                        pullToRefreshLayoutStats = 0;
                    } else {

                        // Uses the shadowed parameter. An empty first page shows the no-record
                        // view and the server message, while an empty later page only means there
                        // is nothing more to load.
                        if (page == 1) {
                            pullToRefreshLayoutStats = 2;
                            isRecode.setVisibility(View.VISIBLE);

                            PromptDialog(result.getResult_msg());
                        } else {
                            BToast.show("数据加载完毕!");
                        }

                    }
                }
            }

            @Override
            public void onError(Response response, int code, String msg, Exception e) {
                // Error and failure only close the dialog. The list and page stay unchanged.
                ShutHintDialog();
            }

            @Override
            public void onFail(Request request, IOException e) {
                ShutHintDialog();
            }
        });
    }


    /**
     * 提示框，显示约1秒后自动关闭
     *
     * @param content 提示内容
     */
    private void PromptDialog(String content) {

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater
                .inflate(R.layout.dialog_prompt, null);
        final TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(content);

        // Minimum width is 80% of the screen width, so on a 1080-pixel-wide display it is 864
        // pixels.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        layout.setMinimumWidth((int) (0.8 * screenWidth));

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置对话框的内容为整个对话框的布局
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A failure to show is swallowed; the timer thread below still tries to dismiss the
        // dialog.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        dialog.getWindow().setContentView(layout);
        // Polls every 100 ms until about one second has passed, then dismisses the dialog. An
        // interrupt dismisses it early, but the loop keeps running until the time is up.
        new Thread(new Runnable() {
            public void run() {
                long sleepTime = 1000;// 显示提示的时间
                long begin = System.currentTimeMillis();
                while (true) {
                    long duration = System.currentTimeMillis() - begin;
                    if (duration < sleepTime) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e2) {
                            }
                        }
                    } else {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }

        }).start();
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

        page = 1;
        records.removeAll(records);
        adapter.notifyDataSetChanged();

        // Marks this as a gesture request, so no loading dialog is shown and ShutHintDialog
        // measures its duration.
        sendDelayedBegin = System.currentTimeMillis();

        getPreAuthorizationData(page);

        // Finishes the refresh once ShutHintDialog sends this message for the answered request.
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.refreshFinish(0);
            }
        };

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

        // Does not reset page or records, so the next page is appended to what is already listed.
        sendDelayedBegin = System.currentTimeMillis();

        getPreAuthorizationData(page);
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Passes the status this request's reply left: 0 after a non-empty page, 2 after an
                // empty first page.
                pullToRefreshLayout.loadmoreFinish(pullToRefreshLayoutStats);

            }
        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 10 reloads the list from the first page.
        if (requestCode == 10) {
            //刷新
            page = 1;
            records.removeAll(records);
            adapter.notifyDataSetChanged();
            getPreAuthorizationData(page);
        }

    }

    /**
     * Creates the dialog lazily and reuses that single instance afterwards, so the null check in
     * ShutHintDialog always passes.
     */
    public HintDialog getHintDialog() {
        if (hintDialog == null) {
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
            // Integer division truncates, so a request that took 1,800 ms gives 1. Both timestamps
            // are then reset, which lets the next non-gesture request show the dialog again.
            delayedTimes = (sendDelayedEnd - sendDelayedBegin) / 1000;
            sendDelayedBegin = sendDelayedEnd = 0;
            // Queued behind the reply's callback, so the indicator closes after it.
            finishHandler.sendEmptyMessage(0);
        }

        if (getHintDialog() != null) {
            getHintDialog().dismiss();

        }
    }

    @Override
    protected void onDestroy() {
        // Requests are made through OkHttpHelper.getInstance() directly, so clearing this field
        // has no effect on them.
        mHttpHelper = null;
        super.onDestroy();
    }

    @Override
    public void onScanResult(Intent intent) {
        // Unregisters from the scanner first, whether or not a result arrived.
        ScanResult.act = null;
        cam = false;

        // A null intent leaves the list and filters untouched. Otherwise the scanned
        // "codedContent" becomes the trace_num filter, and room_num is cleared so that it cannot
        // take precedence.
        if (intent != null) {

            trace_num = intent.getStringExtra("codedContent");
            page = 1;
            room_num = "";
            records.clear();
            adapter.notifyDataSetChanged();
            getPreAuthorizationData(1);

        }

    }
}
