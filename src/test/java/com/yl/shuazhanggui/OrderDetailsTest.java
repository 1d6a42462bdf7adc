package com.yl.shuazhanggui;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.bills.OfflineChargeSheetDetailsActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.refund.ConfirmRefundActivity;
import com.yl.shuazhanggui.json.PayResult;
import com.yl.shuazhanggui.mytools.WorkService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: order details and refunds. */
public class OrderDetailsTest extends AppTest {

    private static final String CASHIER_NUM = "888000000000001002";
    private static final String MAC = "00:11:22:33:44:55";

    private ActivityController<OfflineChargeSheetDetailsActivity> details;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PipedInputStream sink;

    @Test
    public void detailsQueryEditReprintAndOpenRefund() throws Exception {
        final String order = pay("12.00", "130000000000000009");
        MainActivity main = signIn(CASHIER, PASSWORD);
        connectPrinter();
        final OfflineChargeSheetDetailsActivity screen = openDetails(main, order);
        assertEquals("￥12.00", text(screen, R.id.amount));
        assertEquals("微信支付", text(screen, R.id.payment_method));
        assertEquals(CASHIER_NUM, text(screen, R.id.cashier));
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_for_scroll)).getAdapter().getCount());
        assertEquals("查询", text(screen, R.id.order_enquiry));

        tap(screen.findViewById(R.id.order_enquiry));
        waitFor(dialogShows("支付成功", R.id.text));
        screen.onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "退款".equals(text(screen, R.id.order_enquiry));
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.print_the_order).getVisibility());

        screen.findViewById(R.id.remarkic).performClick();
        complete("备注：", "少冰");
        screen.findViewById(R.id.roomic).performClick();
        complete("房间号：", "A08");
        assertEquals("A08", text(screen, R.id.room));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store.Order o = server.store.order(order);
                return "少冰".equals(o.remark) && "A08".equals(o.room_num);
            }
        });

        tap(screen.findViewById(R.id.print_the_order));
        waitForPrinted("房间号：A08");
        assertTrue(printed().contains("备注：少冰"));
        assertTrue(printed().contains("订单号：" + order));

        Intent refund = openRefundIntent(screen);
        assertEquals(order, refund.getStringExtra("trace_num"));
        assertEquals("12.00", refund.getStringExtra("refundable_amount"));
        assertEquals(server.store.order(order).token, refund.getStringExtra("token"));
        assertEquals(1, refund.getIntExtra("payClient", 0));
    }

    @Test
    public void partialRefundPrintsItsReceiptAndLowersTheRefundable() throws Exception {
        String order = pay("30.00", "130000000000000001");
        MainActivity main = signIn(CASHIER, PASSWORD);
        connectPrinter();
        OfflineChargeSheetDetailsActivity screen = openDetails(main, order);
        ConfirmRefundActivity refund = openRefund(screen);
        assertEquals("30.00", text(refund, R.id.can_refund_amount));
        confirm(refund, "10.00", "222222");
        waitFor(dialogShows("退款成功", R.id.success_or_fail));
        Store.Order sub = server.store.children(order).get(0);
        waitForPrinted("原订单号：" + order);
        assertTrue(printed().contains("退款凭证（商户存根）"));
        assertTrue(printed().contains("订单号：" + sub.trace_num));
        assertTrue(printed().contains("金额：10.00元"));

        details.pause().resume();
        waitFor(textIs(screen, R.id.refund_amount, "10.00"));
        assertEquals(2, ((ListView) screen.findViewById(R.id.lv_for_scroll)).getAdapter().getCount());
        assertEquals("20.00", text(openRefund(screen), R.id.can_refund_amount));
    }

    @Test
    public void refundPastTheRestIsRefused() throws Exception {
        String order = pay("30.00", "250000000000000001");
        MainActivity main = signIn(CASHIER, PASSWORD);
        OfflineChargeSheetDetailsActivity screen = openDetails(main, order);
        ConfirmRefundActivity first = openRefund(screen);
        confirm(first, "20.00", "222222");
        waitFor(dialogShows("退款成功", R.id.success_or_fail));

        // A screen opened before the refund still offers 30.00: the server refuses past the 10.00 left.
        ConfirmRefundActivity stale = Robolectric.buildActivity(ConfirmRefundActivity.class, first.getIntent()).setup().get();
        confirm(stale, "15.00", "222222");
        waitFor(dialogShows("退款失败", R.id.success_or_fail));
        waitFor(toastIs("退款金额超过可退金额"));

        details.pause().resume();
        waitFor(textIs(screen, R.id.refund_amount, "20.00"));
        ConfirmRefundActivity fresh = openRefund(screen);
        int calls = server.log.size();
        confirm(fresh, "15.00", "222222");
        waitFor(dialogShows("退款金额错误，无法退款", R.id.text));
        assertEquals(calls, server.log.size());
        assertEquals(1, server.store.children(order).size());
        assertEquals("20.00", Store.yuan(server.store.order(order).refund_fee));
    }

    @Test
    public void wrongRefundPasswordIsRefused() throws Exception {
        String order = pay("30.00", "130000000000000002");
        MainActivity main = signIn(CASHIER, PASSWORD);
        ConfirmRefundActivity refund = openRefund(openDetails(main, order));
        confirm(refund, "5.00", "111111");
        waitFor(dialogShows("退款失败", R.id.success_or_fail));
        waitFor(toastIs("退款密码错误"));
        assertTrue(server.store.children(order).isEmpty());
        assertEquals("0.00", Store.yuan(server.store.order(order).refund_fee));
    }

    @Test
    public void refundAnsweringPayingIsPolledUntilRefunded() throws Exception {
        String order = pay("300.00", "130000000000000003");
        MainActivity main = signIn(CASHIER, PASSWORD);
        connectPrinter();
        ConfirmRefundActivity refund = openRefund(openDetails(main, order));
        confirm(refund, "200.00", "222222");
        waitFor(dialogShows("退款成功", R.id.success_or_fail));
        assertTrue(server.log.contains("unipay/#unipay.acquire.queryrefund"));
        Store.Order sub = server.store.children(order).get(0);
        assertEquals(2, sub.status);
        waitForPrinted("订单号：" + sub.trace_num);
    }

    /** Pays an order through the gateway as the cashier; returns its number. */
    private String pay(String amount, String code) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "unipay/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("service=unipay.acquire.createandpay&merchant_num=" + Store.MERCHANT_NUM
                + "&cashier_num=" + CASHIER_NUM + "&total_fee=" + amount + "&dynamic_id=" + code).getBytes(StandardCharsets.UTF_8));
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new Gson().fromJson(body, PayResult.class).getTrace_num();
    }

    /** Types the number above the home entry 订单详情 and opens the screen it starts, loaded. */
    private OfflineChargeSheetDetailsActivity openDetails(MainActivity main, String order) throws Exception {
        LinearLayout entries = (LinearLayout) main.findViewById(R.id.entries);
        View entry = LoginTest.entry(main, "订单详情");
        ((EditText) entries.getChildAt(entries.indexOfChild(entry) - 1)).setText(order);
        entry.performClick();
        Intent intent = nextStarted(main);
        assertEquals(Store.MERCHANT_NUM, intent.getStringExtra("merchantNum"));
        details = Robolectric.buildActivity(OfflineChargeSheetDetailsActivity.class, intent).setup();
        OfflineChargeSheetDetailsActivity screen = details.get();
        waitFor(textIs(screen, R.id.order_number, order));
        return screen;
    }

    private Intent openRefundIntent(OfflineChargeSheetDetailsActivity screen) throws Exception {
        tap(screen.findViewById(R.id.order_enquiry));
        Intent intent = nextStarted(screen);
        assertEquals(ConfirmRefundActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ConfirmRefundActivity openRefund(OfflineChargeSheetDetailsActivity screen) throws Exception {
        return Robolectric.buildActivity(ConfirmRefundActivity.class, openRefundIntent(screen)).setup().get();
    }

    private void confirm(ConfirmRefundActivity refund, String amount, String password) {
        ((EditText) refund.findViewById(R.id.refund_amount)).setText(amount);
        ((EditText) refund.findViewById(R.id.password)).setText(password);
        tap(refund.findViewById(R.id.confirm));
    }

    /** Clicks a button that ClickIntervalUtils throttles, a second after the last one. */
    private static void tap(View button) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.performClick();
    }

    /** Fills the open remark/room dialog with the given title and taps 完成. */
    private void complete(String title, String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.edit_remark_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_remark_content)).setText(value);
        dialog.findViewById(R.id.complete).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> textIs(final android.app.Activity activity, final int id, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(text(activity, id));
            }
        };
    }

    private static Callable<Boolean> dialogShows(final String value, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
                return view != null && value.equals(((TextView) view).getText().toString());
            }
        };
    }

    private static Callable<Boolean> toastIs(final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** A bonded Bluetooth printer connected through WorkService; what it prints goes to sink. */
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
                return FormatTextActivity.checkprint();
            }
        });
    }

    private String printed() throws Exception {
        byte[] buffer = new byte[65536];
        while (sink.available() > 0) {
            printed.write(buffer, 0, sink.read(buffer));
        }
        return new String(printed.toByteArray(), "GBK");
    }

    private void waitForPrinted(final String line) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return printed().contains(line);
            }
        });
    }
}
