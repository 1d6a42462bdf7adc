/*
 * Drives the deposit screens end to end under Robolectric against the stub server, starting from
 * the signed-in home screen. A deposit is frozen by a typed-in scan code, by a card terminal's
 * result or by a text-message link, then partly paid out, thawed and listed in the records. Each
 * test checks screen texts and toasts, the orders kept in server.store, the calls in server.log
 * and what the Bluetooth printer received. The helpers chain screens by hand: freeze walks amount
 * entry, scanner and result screen. confirm opens a list row's confirm screen and keeps its intent
 * in request, which a test later hands back to the list through receiveResult.
 */
package com.yl.shuazhanggui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duoyi.provider.qrscan.activity.MipcaActivityCapture;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.AlipayPreAuthorizationActivity;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.ConfirmPaymentOrThawingActivity;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.PreAuthorizationPaymentOrThawingActivity;
import com.yl.shuazhanggui.activity.homePage.alipayPreAuthorization.PreauthorizationEndActivity;
import com.yl.shuazhanggui.activity.homePage.preLicensing.PreLicensingRecordActivity;
import com.yl.shuazhanggui.activity.homePage.preLicensing.RemotePreLicensingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposits: freezing by scanned code, card or text message, paying out, thawing, records. */
public class DepositTest extends AppTest {

    /**
     * Scan code typed into the scanner screen by the tests that freeze a deposit, whether through
     * freeze or by hand.
     */
    private static final String ALIPAY_CODE = "280000000000000001";
    /**
     * Connected anew before each test; tests read its received text and count printed slips
     * through it.
     */
    private BluetoothPrinter printer;
    /** The confirm screen's intent last started from a list. */
    private Intent request;

    /**
     * Runs before every test, so each test starts with its own printer connection.
     */
    @Before
    public void connectPrinter() throws Exception {
        printer = BluetoothPrinter.connect();
    }

    /**
     * A scanned-code freeze is checked in the store (type, status, and 100 read back as 100.00)
     * and on the result screen. The customer slip is expected once, then a second time after the
     * copy prompt gets the positive button. The printed text carries the room number.
     */
    @Test
    public void scannedCodeFreezesADepositAndPrintsTwoCopies() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        PreauthorizationEndActivity end = freeze(main, "100", "8023", ALIPAY_CODE);
        // The result screen's order number is the key for looking the order up in the stub store.
        Store.Order order = server.store.order(text(end, R.id.order_no));
        assertEquals(4, order.orderType);
        assertEquals(2, order.status);
        assertEquals("100.00", Store.yuan(order.total_fee));
        assertEquals("8023", text(end, R.id.room_number));
        assertEquals("￥100", text(end, R.id.transaction_amount));
        printer.printed("押金冻结凭证（顾客存根）", 1);
        // Answering yes prints the customer slip again, so its expected count rises from 1 to 2.
        answerCopyPrompt(AlertDialog.BUTTON_POSITIVE);
        printer.printed("押金冻结凭证（顾客存根）", 2);
        assertTrue(printer.text().contains("房间号：8023"));
    }

    /**
     * With this code a toast about the password appears and an OperationQuery call is logged, and
     * the order still ends at status 2; the merchant slip is expected once.
     */
    @Test
    public void payingCodeIsFrozenAfterTheQuery() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        PreauthorizationEndActivity end = freeze(main, "50", "8024", "280000000000000009");
        printer.printed("押金冻结凭证（商户存根）", 1);
        assertTrue(ShadowToast.showedToast("等待用户输入密码"));
        assertTrue(server.log.contains("unipay/#Alipay.Fund.Auth.OperationQuery"));
        assertEquals(2, server.store.order(text(end, R.id.order_no)).status);
    }

    /**
     * Card freeze: the card button starts the terminal's app for request 11 with a new order
     * number, and the order is still at status 0 before the result comes back.
     */
    @Test
    public void cardDepositIsFrozenAndPaidOutThroughTheTerminal() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        ShadowBuild.setModel("N910");
        AlipayPreAuthorizationActivity pre = open(main, "押金收款", AlipayPreAuthorizationActivity.class);
        ((EditText) pre.findViewById(R.id.enter_the_amount)).setText("88");
        ((EditText) pre.findViewById(R.id.enter_the_remark)).setText("8025");
        tap(pre.findViewById(R.id.authorization_by_card));
        ShadowActivity.IntentForResult started = startedForResult(pre);
        assertEquals(11, started.requestCode);
        assertEquals("com.newland.caishen", started.intent.getComponent().getPackageName());
        String orderNo = started.intent.getStringExtra("order_no");
        // print_info is the order number without its first 15 characters, then a line break and
        // the room number typed above.
        assertEquals(orderNo.substring(15) + "\n房间号：8025", started.intent.getStringExtra("print_info"));
        assertEquals(0, server.store.order(orderNo).status);

        // A terminal-style reply: its authcode and priaccount fields are what the asserts below
        // find again in the order's pos_authorize_code and pos_freeze_txt.
        Intent reply = new Intent().putExtra("msg_tp", "0210").putExtra("time_stamp", "20240501120000")
                .putExtra("txndetail", "{\"transamount\":\"88.00\",\"authcode\":\"654321\",\"priaccount\":\"6228480000001234\",\"termid\":\"T01\",\"expdate\":\"2812\",\"translocaldate\":\"20240501\"}");
        // Delivering the result through the started intent lets the screen match it to its request
        // 11; the test then waits for the screen to finish.
        shadowOf(pre).receiveResult(started.intent, Activity.RESULT_OK, reply);
        waitFinishing(pre);
        Store.Order order = server.store.order(orderNo);
        assertEquals(2, order.status);
        assertEquals(7, order.payClient);
        assertEquals("654321", order.pos_authorize_code);
        assertTrue(order.pos_freeze_txt.contains("6228480000001234"));
        assertEquals("预授权成功", ShadowToast.getTextOfLatestToast());

        // Paying out 20 of it: a sub-order number, the terminal's completion with the card's data, the report.
        PreAuthorizationPaymentOrThawingActivity payList = open(main, "押金支付", PreAuthorizationPaymentOrThawingActivity.class);
        // The payment list is expected to hold just this one deposit.
        rows(payList, 1);
        // Paying 20 starts a request with proc_cd 330000, the freeze's authcode, and a sysolddate
        // whose month and day match the freeze reply.
        ConfirmPaymentOrThawingActivity pay = confirm(payList, "payment", "20");
        started = startedForResult(pay);
        assertEquals("330000", started.intent.getStringExtra("proc_cd"));
        assertEquals("654321", started.intent.getStringExtra("auth_code"));
        assertEquals("0501", started.intent.getStringExtra("sysolddate"));
        // The pay-out is its own order, whose parent is the frozen order.
        Store.Order payOut = server.store.order(started.intent.getStringExtra("order_no"));
        assertEquals(orderNo, payOut.parent);
        // Once the terminal approves 20.00, the sub-order reaches status 2 with orderType 7.
        terminalApproves(pay, started, "20240501130000", "20.00");
        assertEquals("预授权完成请求成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, payOut.status);
        assertEquals(7, payOut.orderType);
    }

    /**
     * Remote freeze from the amount screen's second tab: the server records one text message to
     * the typed phone, and its link ends with the new order's trace number.
     */
    @Test
    public void remoteDepositSendsItsLinkByTextMessage() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        AlipayPreAuthorizationActivity pre = open(main, "押金收款", AlipayPreAuthorizationActivity.class);
        pre.findViewById(R.id.tab2).performClick();
        ((EditText) pre.findViewById(R.id.mount)).setText("66");
        ((EditText) pre.findViewById(R.id.num)).setText("8026");
        ((EditText) pre.findViewById(R.id.phone)).setText("13700000000");
        tap(pre.findViewById(R.id.ll_authorization_by_mobile));
        waitFinishing(pre);
        assertEquals("发起远程预授权成功！", ShadowToast.getTextOfLatestToast());
        Map<String, String> sms = server.store.messages.get(0);
        assertEquals("13700000000", sms.get("phone"));
        // The trace number is everything after 'trace_num=', whose 10 characters are skipped; this
        // works only while trace_num is the link's last parameter.
        String traceNum = sms.get("url").substring(sms.get("url").indexOf("trace_num=") + 10);
        Store.Order order = server.store.order(traceNum);
        // Right after sending, the order has payClient 1, the typed room and status 0.
        assertEquals(1, order.payClient);
        assertEquals("8026", order.room_num);
        assertEquals(0, order.status);
    }

    /**
     * Two code freezes are taken, declining the copy prompt each time: 100 for room 8023 and 20
     * for room 8030. The first is found through a scanned order number and 30 of it is paid out;
     * the rest is thawed after a room search; then the four records are read back.
     */
    @Test
    public void depositIsFoundPaidOutInPartThawedAndRecorded() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        String first = text(freeze(main, "100", "8023", ALIPAY_CODE), R.id.order_no);
        answerCopyPrompt(AlertDialog.BUTTON_NEGATIVE);
        freeze(main, "20", "8030", "130000000000000001");
        answerCopyPrompt(AlertDialog.BUTTON_NEGATIVE);

        // Payment list: two deposits; a scanned order code narrows it to one, which is paid out in part.
        PreAuthorizationPaymentOrThawingActivity payList = open(main, "押金支付", PreAuthorizationPaymentOrThawingActivity.class);
        rows(payList, 2);
        // The list's scan button opens the scanner; confirming the first order number there
        // filters the list down to that deposit.
        tap(payList.findViewById(R.id.collection_QR));
        MipcaActivityCapture scanner = next(payList, MipcaActivityCapture.class);
        ((EditText) scanner.findViewById(MipcaActivityCapture.INPUT_ID)).setText(first);
        scanner.findViewById(MipcaActivityCapture.CONFIRM_ID).performClick();
        rows(payList, 1);
        ConfirmPaymentOrThawingActivity pay = confirm(payList, "payment", "30");
        printer.printed("押金支付凭证（商户存根）", 1);
        answerCopyPrompt(AlertDialog.BUTTON_NEGATIVE);
        // Declining the copy prompt is expected to close the confirm screen.
        assertTrue(pay.isFinishing());
        // The list gets its request back as cancelled with no data. It is then expected to show
        // both deposits again, the first in row 1 at 100 minus 30 = 70.00.
        shadowOf(payList).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("冻结金额（元）：70.00", text(rows(payList, 2).getAdapter().getView(1, null, null), R.id.refundable_amount));

        // Thawing list: searched by room, the rest is released and the deposit leaves the list.
        PreAuthorizationPaymentOrThawingActivity thawList = open(main, "押金解冻", PreAuthorizationPaymentOrThawingActivity.class);
        rows(thawList, 2);
        // Switching to room search and searching 8023 leaves only the first deposit.
        thawList.findViewById(R.id.enter_room_number).performClick();
        ((EditText) thawList.findViewById(R.id.room_number)).setText("8023");
        thawList.findViewById(R.id.search_or_cancel).performClick();
        rows(thawList, 1);
        // No amount is typed, so the thaw uses the amount the screen filled in, the 70.00 still
        // frozen.
        ConfirmPaymentOrThawingActivity thaw = confirm(thawList, "thawing", null);
        assertEquals("70.00", ((EditText) thaw.findViewById(R.id.input_amount)).getText().toString());
        printer.printed("押金解冻凭证（商户存根）", 1);
        answerCopyPrompt(AlertDialog.BUTTON_NEGATIVE);
        // After the thaw's result the 70.00 deposit is gone and only the 20.00 one is left.
        shadowOf(thawList).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("冻结金额（元）：20.00", text(rows(thawList, 1).getAdapter().getView(0, null, null), R.id.refundable_amount));

        // Records: both freezes, the pay-out and the thaw, newest first.
        PreLicensingRecordActivity records = open(main, "押金记录", PreLicensingRecordActivity.class);
        // Newest first: the 70.00 thaw, then the pay-out, then the second freeze at index 2; the
        // first freeze comes last.
        ListView list = rows(records, 4);
        assertEquals("支付宝押金解冻", text(list.getAdapter().getView(0, null, null), R.id.trans_type));
        assertEquals("￥70.00", text(list.getAdapter().getView(0, null, null), R.id.total_fee));
        assertEquals("支付宝押金支付", text(list.getAdapter().getView(1, null, null), R.id.trans_type));
        assertEquals("微信押金冻结", text(list.getAdapter().getView(2, null, null), R.id.trans_type));
    }

    /**
     * Pay-outs the screen cannot accept get the same error dialog, and no FreezeToPay request
     * reaches the server.
     */
    @Test
    public void payOutAboveTheFrozenAmountOrNoNumberIsRefused() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        freeze(main, "100", "8023", ALIPAY_CODE);
        PreAuthorizationPaymentOrThawingActivity payList = open(main, "押金支付", PreAuthorizationPaymentOrThawingActivity.class);
        rows(payList, 1);
        // 100.01 is 0.01 over the frozen 100, and "1..2" is not a number.
        for (String amount : new String[] {"100.01", "1..2"}) {
            confirm(payList, "payment", amount);
            assertEquals("输入支付金额错误，无法支付", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        }
        assertFalse(server.log.contains("unipay/#Alipay.Fund.Auth.FreezeToPay"));
    }

    /**
     * Remote request from its own screen: the text message's link names the merchant and repeats
     * money, room and phone. Fetching the link as the customer would returns the success page,
     * after which the payment list shows 50.00 frozen.
     */
    @Test
    public void remoteRequestSendsTheLinkWhoseOpeningFreezesTheDeposit() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        RemotePreLicensingActivity remote = open(main, "远程押金", RemotePreLicensingActivity.class);
        ((EditText) remote.findViewById(R.id.mount)).setText("50");
        ((EditText) remote.findViewById(R.id.num)).setText("8024");
        ((EditText) remote.findViewById(R.id.phone)).setText("13700000000");
        remote.findViewById(R.id.ok).performClick();
        waitForToast("发起远程预授权成功！");
        Map<String, String> sms = server.store.messages.get(0);
        assertEquals("13700000000", sms.get("phone"));
        assertTrue(sms.get("url").startsWith(server.url() + "ui/web/alipay-auth?merchant_num=" + Store.MERCHANT_NUM));
        assertTrue(sms.get("url").endsWith("&money=50&room=8024&phone=13700000000"));
        // The customer opens the link: the deposit is frozen and waits in the payment list.
        assertEquals("<html><body><h1>预授权成功</h1></body></html>", get(sms.get("url")));
        PreAuthorizationPaymentOrThawingActivity payList = open(main, "押金支付", PreAuthorizationPaymentOrThawingActivity.class);
        assertEquals("冻结金额（元）：50.00", text(rows(payList, 1).getAdapter().getView(0, null, null), R.id.refundable_amount));
    }

    /**
     * Empty fields are refused in the order amount, room, phone, each with its own toast, and the
     * server log keeps the size it had before the first click.
     */
    @Test
    public void remoteRequestRefusesEmptyFields() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        RemotePreLicensingActivity remote = open(main, "远程押金", RemotePreLicensingActivity.class);
        int calls = server.log.size();
        remote.findViewById(R.id.ok).performClick();
        assertEquals("金额不能为空", toast());
        ((EditText) remote.findViewById(R.id.mount)).setText("50");
        remote.findViewById(R.id.ok).performClick();
        assertEquals("房间号不能为空", toast());
        ((EditText) remote.findViewById(R.id.num)).setText("8024");
        remote.findViewById(R.id.ok).performClick();
        assertEquals("手机号不能为空", toast());
        // Leaves time for any request started on another thread to reach the log before its size
        // is compared.
        Thread.sleep(200);
        assertEquals(calls, server.log.size());
    }

    /** Takes a deposit by scanned code from the home screen; returns the result screen once answered. */
    private PreauthorizationEndActivity freeze(MainActivity main, String amount, String room, String code) throws Exception {
        AlipayPreAuthorizationActivity pre = open(main, "押金收款", AlipayPreAuthorizationActivity.class);
        ((EditText) pre.findViewById(R.id.enter_the_amount)).setText(amount);
        ((EditText) pre.findViewById(R.id.enter_the_remark)).setText(room);
        // The scan button starts the scanner with state AlipayPreAuthorization. The scanner is
        // built by hand from that intent, since Robolectric only records started activities and
        // does not launch them.
        tap(pre.findViewById(R.id.btn_sms));
        Intent scan = nextStarted(pre);
        assertEquals("AlipayPreAuthorization", scan.getStringExtra("state"));
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        ((EditText) scanner.findViewById(MipcaActivityCapture.INPUT_ID)).setText(code);
        scanner.findViewById(MipcaActivityCapture.CONFIRM_ID).performClick();
        // The result screen fills its time field once the freeze is answered, and its order number
        // reaches the printer; waiting for both keeps callers from reading an unanswered screen.
        final PreauthorizationEndActivity end = next(scanner, PreauthorizationEndActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !text(end, R.id.time).isEmpty() && printer.text().contains(text(end, R.id.order_no));
            }
        });
        return end;
    }

    /** Opens a row of the list on the confirm screen (request 10), types the amount and confirms. */
    private ConfirmPaymentOrThawingActivity confirm(PreAuthorizationPaymentOrThawingActivity list, String state, String amount) throws Exception {
        // Always opens row 0, so callers first narrow the list or rely on its order.
        ListView view = list.findViewById(R.id.content_view);
        view.getAdapter().getView(0, null, view).findViewById(R.id.operate).performClick();
        ShadowActivity.IntentForResult next = startedForResult(list);
        assertEquals(10, next.requestCode);
        // Kept so the test can later answer the list's request 10 with this same intent.
        request = next.intent;
        assertEquals(state, next.intent.getStringExtra("pre_authorization_state"));
        ConfirmPaymentOrThawingActivity confirm = Robolectric.buildActivity(ConfirmPaymentOrThawingActivity.class, next.intent).setup().get();
        // The amount label is taken as the first child of the amount field's parent.
        TextView label = (TextView) ((ViewGroup) confirm.findViewById(R.id.amount).getParent()).getChildAt(0);
        assertEquals("押金金额（元）：", label.getText().toString());
        // A null amount leaves the field as the screen filled it, which the thaw calls rely on.
        if (amount != null) {
            ((EditText) confirm.findViewById(R.id.input_amount)).setText(amount);
        }
        confirm.findViewById(R.id.determine).performClick();
        // Runs the work the click posted, so the caller sees its dialog or started activity.
        ShadowLooper.idleMainLooper();
        return confirm;
    }

    /** The next activity started for a result (startActivity records request -1, skipped). */
    private static ShadowActivity.IntentForResult startedForResult(final Activity activity) throws Exception {
        // A one-element array, because the anonymous Callable can only use final locals; it
        // carries the found entry out.
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivityForResult();
                // Plain startActivity entries are recorded with request code -1 and are dropped
                // here, so only a real for-result start ends the wait. The queue is consumed as it
                // is read, so dropped entries are gone for later reads.
                while (next[0] != null && next[0].requestCode < 0) {
                    next[0] = shadowOf(activity).getNextStartedActivityForResult();
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Answers the "print a second copy" prompt, letting time pass until it appears. */
    private static void answerCopyPrompt(int button) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Moves the main looper's clock 200 ms on each check, so a prompt posted with a
                // delay gets shown.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        // The prompt found by the wait is still the latest dialog when its button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs what the button click posts before the caller checks the printer or the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The Newland cashier app approves the screen's card request (authorization 654321); waits for the screen to close. */
    private static void terminalApproves(Activity screen, ShadowActivity.IntentForResult started, String timeStamp, String amount) throws Exception {
        // Reuses the request's intent so the screen takes the reply as the answer to its own
        // request; txndetail here has only the amount and authcode, unlike the fuller freeze
        // reply.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("msg_tp", "0210")
                .putExtra("time_stamp", timeStamp).putExtra("txndetail", "{\"transamount\":\"" + amount + "\",\"authcode\":\"654321\"}"));
        waitFinishing(screen);
    }

    private static String toast() {
        // Toasts queued on the main looper become visible only after it idles.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A card deposit of 100 is created and completed through the server calls with an empty
     * message, then paid out and released on an N900. The completion carries no auth_code, each
     * approval is reported through synchronorder2, and the release is for the 100 minus 20 = 80.00
     * left.
     */
    @Test
    public void cardDepositWithoutReceiptTextIsPaidOutAndReleasedOnAnN900() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        // A card deposit that its terminal reported without receipt text.
        String orderNo = (String) post("unipay/preCreateOrder", "merchant_num", Store.MERCHANT_NUM, "total_fee", "100",
                "cashier_num", server.store.byUsername(CASHIER).cashier_num, "trans_status", "0", "payType", "freeze_0",
                "room_num", "8027").get("trace_num");
        // Completing the order with an empty message gives the later requests no receipt text to
        // read.
        post("unipay/synchronorder2", "out_trade_no", orderNo, "consume_fee", "100", "out_transaction_id", "654321", "message", "");
        ShadowBuild.setModel("N900");

        PreAuthorizationPaymentOrThawingActivity payList = open(main, "押金支付", PreAuthorizationPaymentOrThawingActivity.class);
        rows(payList, 1);
        ConfirmPaymentOrThawingActivity pay = confirm(payList, "payment", "20");
        ShadowActivity.IntentForResult started = startedForResult(pay);
        assertEquals("330000", started.intent.getStringExtra("proc_cd"));
        assertNull(started.intent.getStringExtra("auth_code"));
        String payOut = started.intent.getStringExtra("order_no");
        // Log size before the approval, so the search below looks only at calls made after it.
        int calls = server.log.size();
        terminalApproves(pay, started, "20240501130000", "20.00");
        assertTrue(server.log.subList(calls, server.log.size()).contains("unipay/synchronorder2"));
        assertEquals("预授权完成请求成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store.order(payOut).status);

        PreAuthorizationPaymentOrThawingActivity thawList = open(main, "押金解冻", PreAuthorizationPaymentOrThawingActivity.class);
        rows(thawList, 1);
        ConfirmPaymentOrThawingActivity thaw = confirm(thawList, "thawing", null);
        started = startedForResult(thaw);
        // The release starts with proc_cd 400000 and amt equal to what remains frozen.
        assertEquals("400000", started.intent.getStringExtra("proc_cd"));
        assertEquals("80.00", started.intent.getStringExtra("amt"));
        String release = started.intent.getStringExtra("order_no");
        // Taken again so only the release's calls are searched.
        calls = server.log.size();
        terminalApproves(thaw, started, "20240501140000", "80.00");
        assertTrue(server.log.subList(calls, server.log.size()).contains("unipay/synchronorder2"));
        assertEquals("预授权撤销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store.order(release).status);
        // The release order reaches status 2 with orderType 5.
        assertEquals(5, server.store.order(release).orderType);
    }

    /**
     * The freeze reply is held back until the result screen has been paused, stopped and
     * destroyed; the success dialog still appears, but no slip print request is logged.
     */
    @Test
    public void freezeAnsweredAfterTheScreenIsLeftFetchesNoSlip() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        CountDownLatch left = hold("Alipay.Fund.Auth.OrderFreeze");
        AlipayPreAuthorizationActivity pre = open(main, "押金收款", AlipayPreAuthorizationActivity.class);
        ((EditText) pre.findViewById(R.id.enter_the_amount)).setText("100");
        ((EditText) pre.findViewById(R.id.enter_the_remark)).setText("8023");
        tap(pre.findViewById(R.id.btn_sms));
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, nextStarted(pre)).setup().get();
        ((EditText) scanner.findViewById(MipcaActivityCapture.INPUT_ID)).setText(ALIPAY_CODE);
        scanner.findViewById(MipcaActivityCapture.CONFIRM_ID).performClick();
        ActivityController<PreauthorizationEndActivity> end = Robolectric.buildActivity(PreauthorizationEndActivity.class, nextStarted(scanner)).setup();
        end.pause().stop().destroy();
        // Released only now, so the freeze is answered after the screen is gone.
        left.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text) != null
                        && "预授权成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
            }
        });
        // Runs anything the dialog's arrival posted before the print log is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(server.log.contains("checkstand/v3/print"));
    }
}
