/*
 * Drives the order details and refund screens against a stub server under Robolectric. Each test
 * pays an order through the shared helpers, signs in and opens the details screen, then taps
 * buttons and fills refund forms. It checks results by polling with waitFor until a dialog, toast,
 * the stub's stored orders, its call log or the recorded printer text reaches the expected state.
 * Refund screens are reached by tapping the details button, or are built straight from an intent.
 * Unchanged log sizes show where the app refused a refund on its own, without calling the server.
 */
package com.yl.shuazhanggui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.bills.OfflineChargeSheetDetailsActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.refund.ConfirmRefundActivity;
import com.yl.shuazhanggui.mytools.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Order details and refunds. */
public class OrderDetailsTest extends AppTest {

    /**
     * Cashier number the details screen is expected to show for orders paid by CASHIER.
     */
    private static final String CASHIER_NUM = "888000000000001002";

    /**
     * Kept in a field so a test can pause and resume the details screen, which makes it reload
     * after a refund.
     */
    private ActivityController<OfflineChargeSheetDetailsActivity> details;

    @Test
    public void detailsQueryEditReprintAndOpenRefund() throws Exception {
        final String order = pay(CASHIER, "12.00", "130000000000000009");
        MainActivity main = signIn(CASHIER, PASSWORD);
        BluetoothPrinter printer = BluetoothPrinter.connect();
        details = openDetails(main, order);
        final OfflineChargeSheetDetailsActivity screen = details.get();
        assertEquals("￥12.00", text(screen, R.id.amount));
        assertEquals("微信支付", text(screen, R.id.payment_method));
        assertEquals(CASHIER_NUM, text(screen, R.id.cashier));
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_for_scroll)).getAdapter().getCount());
        // The button reads 查询 at first; it only turns into 退款 after the refresh below.
        assertEquals("查询", text(screen, R.id.order_enquiry));

        tap(screen.findViewById(R.id.order_enquiry));
        // Tapping 查询 opens a dialog whose R.id.text view carries the result, here 支付成功.
        waitFor(dialogShows("支付成功", R.id.text));
        // the dialog's window is transparent: the prompt paints its own background
        assertNotNull(((View) ShadowDialog.getLatestDialog().findViewById(R.id.text).getParent()).getBackground());
        // The label changes only after the reload answers, so it is polled rather than asserted
        // straight away.
        screen.onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "退款".equals(text(screen, R.id.order_enquiry));
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.print_the_order).getVisibility());

        // Remark and room use the same edit dialog. complete reads the latest dialog, so each icon
        // must be clicked just before its complete call.
        screen.findViewById(R.id.remarkic).performClick();
        complete("备注：", "少冰");
        screen.findViewById(R.id.roomic).performClick();
        complete("房间号：", "A08");
        assertEquals("A08", text(screen, R.id.room));
        // The edits reach the server asynchronously; poll the stub store until both fields are
        // saved on the order.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Store.Order stored = server.store.order(order);
                return "少冰".equals(stored.remark) && "A08".equals(stored.room_num);
            }
        });

        tap(screen.findViewById(R.id.print_the_order));
        // printed waits for the room line, so by then the rest of the receipt is in the printer
        // text checked below.
        printer.printed("房间号：A08");
        assertTrue(printer.text().contains("备注：少冰"));
        assertTrue(printer.text().contains("订单号：" + order));

        // The extras are what the refund screen works from; the token must match the one the stub
        // store holds for this order.
        Intent refund = openRefund(screen).getIntent();
        assertEquals(order, refund.getStringExtra("trace_num"));
        assertEquals("12.00", refund.getStringExtra("refundable_amount"));
        assertEquals(server.store.order(order).token, refund.getStringExtra("token"));
        assertEquals(1, refund.getIntExtra("payClient", 0));
    }

    @Test
    public void partialRefundPrintsItsReceiptAndLowersTheRefundable() throws Exception {
        // 30.00 paid, 10.00 refunded below, so 20.00 stays refundable.
        String order = pay(CASHIER, "30.00", "130000000000000001");
        MainActivity main = signIn(CASHIER, PASSWORD);
        BluetoothPrinter printer = BluetoothPrinter.connect();
        details = openDetails(main, order);
        OfflineChargeSheetDetailsActivity screen = details.get();
        ConfirmRefundActivity refund = openRefund(screen);
        assertEquals("30.00", text(refund, R.id.can_refund_amount));
        // 222222 is the refund password the stub accepts; 111111 is refused in another test.
        confirm(refund, "10.00", "222222");
        waitFor(dialogShows("退款成功", R.id.success_or_fail));
        // A refund is stored as a child of the original order; its own trace number is printed on
        // the refund receipt.
        Store.Order sub = server.store.children(order).get(0);
        printer.printed("原订单号：" + order);
        assertTrue(printer.text().contains("退款凭证（商户存根）"));
        assertTrue(printer.text().contains("订单号：" + sub.trace_num));
        assertTrue(printer.text().contains("金额：10.00元"));

        // Pause and resume reload the details: the refunded total shows 10.00, the list gains the
        // refund row and the next refund screen offers 30.00 - 10.00 = 20.00.
        details.pause().resume();
        waitFor(shows(screen, R.id.refund_amount, "10.00"));
        assertEquals(2, ((ListView) screen.findViewById(R.id.lv_for_scroll)).getAdapter().getCount());
        assertEquals("20.00", text(openRefund(screen), R.id.can_refund_amount));
    }

    @Test
    public void refundPastTheRestIsRefused() throws Exception {
        // Refunding 20.00 of 30.00 leaves 10.00, which both later attempts at 15.00 exceed.
        String order = pay(CASHIER, "30.00", "250000000000000001");
        MainActivity main = signIn(CASHIER, PASSWORD);
        details = openDetails(main, order);
        OfflineChargeSheetDetailsActivity screen = details.get();
        ConfirmRefundActivity first = openRefund(screen);
        confirm(first, "20.00", "222222");
        waitFor(dialogShows("退款成功", R.id.success_or_fail));

        // A screen opened before the refund still offers 30.00: the server refuses past the 10.00 left.
        ConfirmRefundActivity stale = Robolectric.buildActivity(ConfirmRefundActivity.class, first.getIntent()).setup().get();
        confirm(stale, "15.00", "222222");
        waitFor(dialogShows("退款失败", R.id.success_or_fail));
        waitForToast("退款金额超过可退金额");

        // After a reload the fresh screen knows only 10.00 is left.
        details.pause().resume();
        waitFor(shows(screen, R.id.refund_amount, "20.00"));
        ConfirmRefundActivity fresh = openRefund(screen);
        // An unchanged call count below shows the 15.00 request is refused on the device, never
        // sent.
        int calls = server.log.size();
        confirm(fresh, "15.00", "222222");
        waitFor(dialogShows("退款金额错误，无法退款", R.id.text));
        assertEquals(calls, server.log.size());
        // Only the first refund was stored, and the order's refund total stays at 20.00.
        assertEquals(1, server.store.children(order).size());
        assertEquals("20.00", Store.yuan(server.store.order(order).refund_fee));
    }

    @Test
    public void wrongRefundPasswordIsRefused() throws Exception {
        String order = pay(CASHIER, "30.00", "130000000000000002");
        MainActivity main = signIn(CASHIER, PASSWORD);
        ConfirmRefundActivity refund = openRefund(openDetails(main, order).get());
        confirm(refund, "5.00", "111111");
        waitFor(dialogShows("退款失败", R.id.success_or_fail));
        waitForToast("退款密码错误");
        // A refused password leaves no child order and no refunded amount.
        assertTrue(server.store.children(order).isEmpty());
        assertEquals("0.00", Store.yuan(server.store.order(order).refund_fee));
    }

    @Test
    public void refundAnsweringPayingIsPolledUntilRefunded() throws Exception {
        String order = pay(CASHIER, "300.00", "130000000000000003");
        MainActivity main = signIn(CASHIER, PASSWORD);
        BluetoothPrinter printer = BluetoothPrinter.connect();
        ConfirmRefundActivity refund = openRefund(openDetails(main, order).get());
        confirm(refund, "200.00", "222222");
        waitFor(dialogShows("退款成功", R.id.success_or_fail));
        // The app queried the refund's state before showing success, as the logged queryrefund
        // call shows.
        assertTrue(server.log.contains("unipay/#unipay.acquire.queryrefund"));
        Store.Order sub = server.store.children(order).get(0);
        assertEquals(2, sub.status);
        // The receipt for the refund is printed once polling settles.
        printer.printed("订单号：" + sub.trace_num);
    }

    @Test
    public void detailsWithoutRelatedRecordsStillShowTheButtons() throws Exception {
        String order = pay(CASHIER, "12.00", "130000000000000004");
        // standIn returns the stub's existing handler, so the override can reuse its full reply
        // and only empty orderRelateList. The route is replaced before signing in, so the details
        // load already gets the emptied list.
        final StubServer.Route detail = standIn("routes", "checkstand/v3/orderdetail");
        server.route("checkstand/v3/orderdetail", new StubServer.Route() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(StubServer.Call call) throws Exception {
                Map<String, Object> reply = (Map<String, Object>) detail.handle(call);
                ((Map<String, Object>) reply.get("resultData")).put("orderRelateList", new ArrayList<Object>());
                return reply;
            }
        });
        MainActivity main = signIn(CASHIER, PASSWORD);
        details = openDetails(main, order);
        OfflineChargeSheetDetailsActivity screen = details.get();
        waitFor(shows(screen, R.id.order_enquiry, "退款"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_enquiry).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.print_the_order).getVisibility());
        // No related rows at all, yet both buttons above stay visible.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_for_scroll)).getAdapter().getCount());
    }

    /** A card order's refund with the amount left blank hands the refundable amount on: a same-day revoke of a deposit pay-out, and an earlier day's refund. */
    @Test
    public void cardRefundWithoutATypedAmountSendsTheRefundable() throws Exception {
        String order = pay(CASHIER, "30.00", "130000000000000005");
        signIn(CASHIER, PASSWORD);
        // A same-day order with client_type freezepay_1 hides the amount field, so the blank
        // amount is replaced by the refundable 30.00.
        ConfirmRefundActivity revoke = cardRefund(order, "freezepay_1", DateUtils.getCurrentTime());
        assertEquals(View.GONE, revoke.findViewById(R.id.ll_refund_amount).getVisibility());
        confirm(revoke, "", "222222");
        // The card refund leaves the app as a started intent; the proc_cd values are checked as
        // given and differ between the two cases.
        Intent cancel = nextStarted(revoke);
        assertEquals("440000", cancel.getStringExtra("proc_cd"));
        assertEquals("30.00", cancel.getStringExtra("amt"));

        // An earlier trading day with no client_type shows the amount field, but a blank entry
        // still sends the refundable 30.00.
        ConfirmRefundActivity refund = cardRefund(order, "", "2000-01-01 10:00:00");
        assertEquals(View.VISIBLE, refund.findViewById(R.id.ll_refund_amount).getVisibility());
        confirm(refund, "", "222222");
        Intent card = nextStarted(refund);
        assertEquals("500000", card.getStringExtra("proc_cd"));
        assertEquals("30.00", card.getStringExtra("amt"));
        // This path also stores a child order first, whose trace number goes out as order_no.
        Store.Order sub = server.store.order(card.getStringExtra("order_no"));
        assertEquals(order, sub.parent);
        assertEquals("30.00", Store.yuan(sub.total_fee));
    }

    @Test
    public void aLonePointIsNoAmount() throws Exception {
        String order = pay(CASHIER, "30.00", "130000000000000006");
        MainActivity main = signIn(CASHIER, PASSWORD);
        ConfirmRefundActivity refund = openRefund(openDetails(main, order).get());
        int calls = server.log.size();
        // A lone "." counts as an empty amount: a dialog is shown and no call reaches the server.
        confirm(refund, ".", "222222");
        waitFor(dialogShows("退款金额不能为空", R.id.text));
        assertEquals(calls, server.log.size());
    }

    /** The screen is left while the refund is on its way: its late answer shows and prints nothing there. */
    @Test
    public void refundAnsweredAfterTheScreenIsGoneIsLeftAlone() throws Exception {
        final String order = pay(CASHIER, "30.00", "130000000000000007");
        MainActivity main = signIn(CASHIER, PASSWORD);
        OfflineChargeSheetDetailsActivity screen = openDetails(main, order).get();
        tap(screen.findViewById(R.id.order_enquiry));
        ActivityController<ConfirmRefundActivity> refund = Robolectric.buildActivity(ConfirmRefundActivity.class, nextStarted(screen)).setup();
        // The latch holds the stub's refund handler until released, keeping the request in flight
        // while the screen is torn down.
        CountDownLatch left = hold("unipay.acquire.refund");
        confirm(refund.get(), "10.00", "222222");
        // Wait until the request has reached the stub before destroying the screen, or the test
        // would not cover a late answer.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.log.contains("unipay/#unipay.acquire.refund");
            }
        });
        refund.pause().stop().destroy();
        left.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stub still completes the refund once released, so the child order appears.
                return server.store.children(order).size() == 1;
            }
        });
        // Runs the main looper for half a second so any callback from the late answer has had time
        // to run before its absence is asserted.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // No print call was sent for the refund made from the destroyed screen.
        assertFalse(server.log.contains("checkstand/v3/print"));
    }

    /** The refund screen of a card order (its title says 刷卡) traded on the given day, with the extras the details screen gives. */
    private ConfirmRefundActivity cardRefund(String order, String clientType, String day) {
        // The amounts are fixed at 30.00, so this helper only fits orders paid for 30.00.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmRefundActivity.class)
                .putExtra("trace_num", order).putExtra("total_fee", "30.00").putExtra("refundable_amount", "30.00")
                .putExtra("merchant_num", Store.MERCHANT_NUM).putExtra("orderType", "1").putExtra("client_type", clientType)
                .putExtra("token", server.store.order(order).token).putExtra("payClient", 7)
                .putExtra("start_trading_time", day).putExtra("orderTitle", "刷卡支付");
        return Robolectric.buildActivity(ConfirmRefundActivity.class, intent).setup().get();
    }


    /**
     * Returns the ConfirmRefundActivity that tapping the details button started.
     */
    private ConfirmRefundActivity openRefund(OfflineChargeSheetDetailsActivity screen) throws Exception {
        tap(screen.findViewById(R.id.order_enquiry));
        return next(screen, ConfirmRefundActivity.class);
    }

    /**
     * Both fields are overwritten each time; an empty amount is passed on as typed.
     */
    private void confirm(ConfirmRefundActivity refund, String amount, String password) {
        ((EditText) refund.findViewById(R.id.refund_amount)).setText(amount);
        ((EditText) refund.findViewById(R.id.password)).setText(password);
        tap(refund.findViewById(R.id.confirm));
    }

    /** Fills the open remark/room dialog with the given title and taps 完成. */
    private void complete(String title, String value) {
        // Relies on the edit dialog being the newest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.edit_remark_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit_remark_content)).setText(value);
        dialog.findViewById(R.id.complete).performClick();
    }

    /**
     * Polls the newest dialog. It yields false rather than failing while no dialog is showing or
     * the view is missing, so waitFor keeps trying. The id picks the message view, which differs
     * between dialogs (R.id.text or R.id.success_or_fail).
     */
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
}
