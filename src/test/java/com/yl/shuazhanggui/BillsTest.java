package com.yl.shuazhanggui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.bills.PrintAllBillingDetailsActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.chargeAccount.RememberAActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.dailyListing.DailyListingActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.selfHelpPayListing.SelfHelpPayActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.selfHelpPayListing.SelfHelpPayDetailsActivity;
import com.yl.shuazhanggui.mytools.ClickIntervalUtils;
import com.yl.shuazhanggui.mytools.WorkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bills: billing details, daily listing, self-service records and the charge account. */
public class BillsTest extends AppTest {

    private static final String WECHAT_CODE = "130000000000000001";
    private static final String ALIPAY_CODE = "280000000000000001";

    @Test
    public void billingDetailsCountTheDaysPaymentsLoadMoreAtTheBottomAndPrint() throws Exception {
        for (int i = 0; i < 20; i++) {
            pay(WECHAT_CODE, "1.00", cashierNum(CASHIER));
        }
        selfPay("wx", "5");
        connectPrinter();
        PrintAllBillingDetailsActivity bills = open(signIn(MANAGER, PASSWORD), "账单明细", PrintAllBillingDetailsActivity.class);
        waitFor(shows(bills, R.id.number_transactions, "21"));
        assertEquals("25.00元", text(bills, R.id.transaction_amount));
        assertEquals("所有收银员", text(bills, R.id.cashiers));
        ListView list = (ListView) bills.findViewById(R.id.content_view);
        assertEquals(20, list.getAdapter().getCount());

        ScrollView scrollView = (ScrollView) bills.findViewById(R.id.scrollView);
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        // a drag at the bottom: the ScrollView takes the gesture from the list and sees the moves
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 90, 0));
        waitFor(rows(list, 21));

        click(bills.findViewById(R.id.print_list));
        assertTrue(printed("交易笔数：21").contains("交易金额：25.0元"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.confirm).performClick();
        assertTrue(printed("10.订单编号：").contains("      交易明细清单"));
        waitFor(newDialog(prompt));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void billingFilterRangeReachesTheRequest() throws Exception {
        pay(WECHAT_CODE, "1.00", cashierNum(MANAGER));
        PrintAllBillingDetailsActivity bills = open(signIn(MANAGER, PASSWORD), "账单明细", PrintAllBillingDetailsActivity.class);
        waitFor(shows(bills, R.id.number_transactions, "1"));
        bills.findViewById(R.id.screening).performClick();
        idle(0);
        ((EditText) bills.findViewById(R.id.screening_start)).setText("2000-01-01 00:00:00");
        ((EditText) bills.findViewById(R.id.screening_end)).setText("2000-01-01 23:59:59");
        bills.findViewById(R.id.screening_determine).performClick();
        waitFor(shows(bills, R.id.number_transactions, "0"));
        assertEquals("0.00元", text(bills, R.id.transaction_amount));
        assertEquals(0, ((ListView) bills.findViewById(R.id.content_view)).getAdapter().getCount());
    }

    @Test
    public void dailyListingTotalsTheCashiersChannelsAndPrintsTheSlipsOneAfterAnother() throws Exception {
        for (int i = 0; i < 10; i++) {
            pay(WECHAT_CODE, "1.00", cashierNum(CASHIER));
        }
        pay(ALIPAY_CODE, "2.50", cashierNum(CASHIER));
        pay(WECHAT_CODE, "9.00", cashierNum(MANAGER));
        selfPay("wx", "5");
        connectPrinter();
        DailyListingActivity daily = open(signIn(CASHIER, PASSWORD), "日结", DailyListingActivity.class);
        waitFor(shows(daily, R.id.cumulative, "12.50"));
        assertEquals("11（笔）", text(daily, R.id.accumulative_transaction_number));
        assertEquals("10.00", text(daily, R.id.wechat));
        assertEquals("10（笔）", text(daily, R.id.wechat_transaction_number));
        assertEquals("2.50", text(daily, R.id.pay_treasure));
        assertEquals("5.00", text(daily, R.id.wx_autopay));

        click(daily.findViewById(R.id.print_list));
        assertTrue(printed("合计：12.50元 11笔").contains("收银员：收银员小王"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        printed("交易明细（1/2）");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        printed("交易明细（2/2）");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selfServiceRecordsOpenTheDetailsWhichPrintAMerchantCopy() throws Exception {
        selfPay("wx", "5");
        selfPay("alipay", "3");
        connectPrinter();
        SelfHelpPayActivity records = open(signIn(CASHIER, PASSWORD), "自助收款记录", SelfHelpPayActivity.class);
        ListView list = (ListView) records.findViewById(R.id.content_view);
        waitFor(rows(list, 1));
        assertTrue(row(list, 0).startsWith("交易总额：5.00元"));
        records.findViewById(R.id.radio_button1).performClick();
        waitFor(rows(list, 1));
        assertTrue(row(list, 0).contains("金额：3.00元"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SelfHelpPayDetailsActivity details = Robolectric.buildActivity(SelfHelpPayDetailsActivity.class, nextStarted(records)).setup().get();
        assertEquals("3.00", text(details, R.id.paid_in_amount));
        assertEquals("支付宝支付", text(details, R.id.terms_of_payment));
        assertEquals("支付宝自助支付", text(details, R.id.cashier));
        click(details.findViewById(R.id.print_the_order));
        String receipt = printed("实收金额(元):3.00");
        assertTrue(receipt.contains("操作员:支付宝自助支付\n交易类型:扫码支付"));
    }

    @Test
    public void selfServiceLoadMoreStopsAtTheLastPage() throws Exception {
        for (int i = 0; i < 11; i++) {
            selfPay("wx", "1");
        }
        SelfHelpPayActivity records = open(signIn(CASHIER, PASSWORD), "自助收款记录", SelfHelpPayActivity.class);
        ListView list = (ListView) records.findViewById(R.id.content_view);
        waitFor(rows(list, 10));
        View refresh = records.findViewById(R.id.refresh_view);
        pullUp(list, refresh);
        waitFor(rows(list, 11));
        pullUp(list, refresh);
        waitFor(shows((TextView) ((ViewGroup) refresh).getChildAt(2), "没有更多数据了"));
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void chargeAccountSavesOneRecord() throws Exception {
        RememberAActivity remember = open(signIn(CASHIER, PASSWORD), "记账", RememberAActivity.class);
        ((EditText) remember.findViewById(R.id.edit_cash_collection)).setText("12.5");
        ((EditText) remember.findViewById(R.id.edit_alipay_transfer)).setText("8");
        ((EditText) remember.findViewById(R.id.edit_remark)).setText("午市");
        click(remember.findViewById(R.id.preservation));
        final Activity screen = remember;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        Map<String, Object> record = server.store.accountings.get(0);
        assertEquals(Store.MERCHANT_NUM, record.get("merchant_num"));
        assertEquals("午市", record.get("remark"));
        assertEquals("[{category_id=1, money=12.5}, {category_id=3, money=8}]", record.get("entries").toString());
    }

    @Test
    public void chargeAccountRefusesAnOverLongAmountAndNoAmount() throws Exception {
        RememberAActivity remember = open(signIn(CASHIER, PASSWORD), "记账", RememberAActivity.class);
        EditText wechat = (EditText) remember.findViewById(R.id.edit_wechat_transfer);
        wechat.setText("12345678901234");
        click(remember.findViewById(R.id.preservation));
        assertEquals("金额超限！", ShadowToast.getTextOfLatestToast());
        wechat.setText(" ");
        click(remember.findViewById(R.id.preservation));
        idle(0);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertFalse(remember.isFinishing());
        assertFalse(server.log.contains("index.php?g=AppApi&m=Accounting&a=addAccounting"));
    }

    // ---- helpers ----

    private String cashierNum(String username) {
        return server.store.byUsername(username).cashier_num;
    }

    private void post(String path, String... pairs) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(form.build()).build()).execute().body().string();
    }

    /** A payment by the customer's payment code, as the cashier's collect-money screen sends it. */
    private void pay(String code, String fee, String cashierNum) throws Exception {
        post("unipay/", "service", "unipay.acquire.createandpay", "merchant_num", Store.MERCHANT_NUM, "cashier_num", cashierNum,
                "total_fee", fee, "dynamic_id", code, "terminal_unique_no", "T1", "client_type", "1");
    }

    /** A customer paying the merchant's own collection code with the wallet wx, alipay or jd. */
    private void selfPay(String wallet, String fee) throws Exception {
        post("stub/customer/pay", "merchant_num", Store.MERCHANT_NUM, "wallet", wallet, "total_fee", fee);
    }

    private <T extends Activity> T open(MainActivity main, String entry, Class<T> screen) throws Exception {
        LoginTest.entry(main, entry).performClick();
        return Robolectric.buildActivity(screen, nextStarted(main)).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap that ClickIntervalUtils lets through: the last allowed tap is made at least a second old. */
    private static void click(View view) {
        ClickIntervalUtils.isFastClick();
        idle(1000);
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> shows(Activity activity, int id, String text) {
        return shows((TextView) activity.findViewById(id), text);
    }

    private static Callable<Boolean> shows(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    private static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    private static Callable<Boolean> newDialog(final Dialog old) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Scrolls the list to its end and pulls the refresh layout up past its footer. */
    private static void pullUp(ListView list, View refresh) {
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(600);
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    // ---- Bluetooth printer ----

    private static final String MAC = "00:11:22:33:44:55";
    private PipedInputStream sink;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private void connectPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        WorkService.workThread = null;
        Robolectric.setupService(WorkService.class);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        sink = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
        WorkService.workThread.connectBt(MAC);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WorkService.workThread.isConnected();
            }
        });
    }

    /** Everything the Bluetooth printer received (GBK), once it holds the text. */
    private String printed(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                while (sink.available() > 0) {
                    received.write(sink.read());
                }
                return new String(received.toByteArray(), "GBK").contains(text);
            }
        });
        return new String(received.toByteArray(), "GBK");
    }
}
