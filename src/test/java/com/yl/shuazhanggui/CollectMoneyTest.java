/*
 * Robolectric tests for taking payment. They cover scanning a customer's payment code, showing a
 * QR code for the customer to pay, and the general and fixed receive-codes. Tests enter through
 * the home screen's 收款 entry and InputAmountActivity, and each screen is built by hand from the
 * intent the previous one started. The scanner's result is handed back to the amount screen with
 * receiveResult. Results are checked through the stub server's orders and request log, and through
 * the receipts on BluetoothPrinter or SytTerminal. Polling tests hold the order query with a
 * latch, count java.util.Timer threads and wait on the wall clock.
 */
package com.yl.shuazhanggui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duoyi.provider.qrscan.activity.MipcaActivityCapture;
import com.yl.shuazhanggui.activity.InputAmountActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.bills.PrintAllBillingDetailsActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.collectMoneyQrCode.CollectMoneyQrCodeActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.collectMoneyQrCode.CollectMoneyQrCodeEndActivity;
import com.yl.shuazhanggui.activity.homePage.selfHelpCollectMoneyQrCode.AddPaymentCodeActivity;
import com.yl.shuazhanggui.activity.homePage.selfHelpCollectMoneyQrCode.BiggestPaymentCodeActivity;
import com.yl.shuazhanggui.activity.homePage.selfHelpCollectMoneyQrCode.SelfHelpCollectMoneyQrCodeActivity;
import com.yl.shuazhanggui.activity.homePage.sweepCollectMoney.SweepQrCodeEndActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import standin.syt.SytTerminal;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectMoneyTest extends AppTest {

    @Test
    public void paymentCodePaidAtOnceIsPrintedTwice() throws Exception {
        // Connected before the scan so the receipts printed after payment reach it.
        BluetoothPrinter printer = BluetoothPrinter.connect();
        final SweepQrCodeEndActivity end = scan(signIn(CASHIER, PASSWORD), "0.01", "134567890123456780");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return end.findViewById(R.id.successful).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("￥0.01", text(end, R.id.transaction_amount));
        assertEquals("888000000000001002", text(end, R.id.cashier));
        Store.Order order = server.store.order(text(end, R.id.order_no));
        // Status 2 is what the store holds for a paid order here; an order not yet paid stays at
        // 0.
        assertEquals(2, order.status);
        // Store.yuan renders total_fee as a yuan string, here "0.01".
        assertEquals("0.01", Store.yuan(order.total_fee));
        // The customer copy is printed first and carries the order number.
        assertTrue(printer.printed("支付凭证（顾客存根）").contains("订单号：" + order.trace_num));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Confirming the dialog prints the merchant copy.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        printer.printed("支付凭证（商户存根）", 2);

        // 继续收款 reopens the amount screen for payment method 0 and closes the result screen.
        end.findViewById(R.id.continue_payment).performClick();
        Intent next = shadowOf(end).getNextStartedActivity();
        assertEquals(InputAmountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("payment_method", -1));
        assertTrue(end.isFinishing());

        // 查看订单: the home screen opens the cashier's bills
        end.findViewById(R.id.view_order).performClick();
        // 查看订单 starts the home screen, which in turn opens the bills screen; that screen must show
        // one transaction.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(end).getNextStartedActivity()).setup().get();
        waitFor(shows(next(home, PrintAllBillingDetailsActivity.class), R.id.number_transactions, "1"));
    }

    @Test
    public void payingCodeIsPaidOnTheNextQuery() throws Exception {
        // This code is not paid by the first answer: the result screen reaches success only after
        // an order query has been sent.
        final SweepQrCodeEndActivity end = scan(signIn(CASHIER, PASSWORD), "12.50", "284567890123456789");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return end.findViewById(R.id.successful).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("￥12.50", text(end, R.id.transaction_amount));
        assertTrue(server.log.contains("unipay/#unipay.acquire.query"));
        assertEquals(2, server.store.order(text(end, R.id.order_no)).status);
    }

    @Test
    public void invalidCodeShowsTheFailure() throws Exception {
        // A six-digit code is refused. The failure pane and dialog show, and no order is stored.
        final SweepQrCodeEndActivity end = scan(signIn(CASHIER, PASSWORD), "5", "123456");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return end.findViewById(R.id.failure).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("付款码无效，请重新扫码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, end.findViewById(R.id.successful).getVisibility());
        assertTrue(server.store.orders.isEmpty());
    }

    @Test
    public void emptyOrZeroAmountIsRefused() throws Exception {
        InputAmountActivity input = inputAmount(signIn(CASHIER, PASSWORD));
        input.findViewById(R.id.sweep_code).performClick();
        // An empty amount is refused with a toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入收款金额", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.amount)).setText("0");
        input.findViewById(R.id.qr_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void qrCodePaidByTheCustomerOpensTheEndScreen() throws Exception {
        // on every device, a terminal whose model starts with APOS included
        ShadowBuild.setModel("APOS A8");
        // SytTerminal.printed is static, so it is cleared of lines from earlier tests.
        SytTerminal.printed.clear();
        final CollectMoneyQrCodeActivity qr = qrCode(signIn(CASHIER, PASSWORD), "0.02");
        assertEquals("￥0.02", text(qr, R.id.capture_price2));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The not_open image gets a drawable once the QR code for the order is shown.
                return ((ImageView) qr.findViewById(R.id.not_open)).getDrawable() != null;
            }
        });
        // The one order created for the shown code, not yet paid (status 0).
        final Store.Order order = server.store.orders.values().iterator().next();
        assertEquals(0, order.status);

        // The stub marks the order paid; the screen's polling then opens the end screen and
        // finishes itself.
        post("stub/customer/pay", "trace_num", order.trace_num);
        CollectMoneyQrCodeEndActivity end = next(qr, CollectMoneyQrCodeEndActivity.class);
        assertTrue(qr.isFinishing());
        assertEquals("￥0.02", text(end, R.id.total_fee));
        assertEquals(order.trace_num, text(end, R.id.trace_num));
        assertEquals(order.transTime(), text(end, R.id.trans_time));
        // The receipt goes to the terminal's printer and carries the order number.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SytTerminal.printed.contains("订单号：" + order.trace_num);
            }
        });
    }

    @Test
    public void unpaidQrCodeTimesOutAfterThirtySeconds() throws Exception {
        final CollectMoneyQrCodeActivity qr = qrCode(signIn(CASHIER, PASSWORD), "1");
        // The screen's wait started 31 s ago: the next query (every 5 s) ends it.
        Field start = CollectMoneyQrCodeActivity.class.getDeclaredField("waiting_time");
        // waiting_time is private, so reflection moves the start back by 31000 ms, which is past
        // the 30000 ms limit.
        start.setAccessible(true);
        start.setLong(qr, start.getLong(qr) - 31000);
        waitFinishing(qr);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已超时！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(qr).getNextStartedActivity());
        // The timeout leaves the order unpaid at status 0.
        assertEquals(0, server.store.orders.values().iterator().next().status);
    }

    @Test
    public void generalCodeIsShownAndSavedAfterTheStoragePrompt() throws Exception {
        final SelfHelpCollectMoneyQrCodeActivity code = open(signIn(CASHIER, PASSWORD), "收款码", SelfHelpCollectMoneyQrCodeActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The general code is shown once the prompt offers a swipe to set a fixed code and
                // the code image has loaded.
                return "上拉设置固定收款码".equals(text(code, R.id.prompt_text)) && loaded(code.findViewById(R.id.qrcode));
            }
        });
        assertTrue(server.log.contains("stub/paycode.png"));
        assertEquals("示例商户", text(code, R.id.payment_code_store));
        // The general code has no amount, so the price stays hidden.
        assertEquals(View.INVISIBLE, code.findViewById(R.id.price).getVisibility());

        tap(code.findViewById(R.id.save_photo_album));
        // Saving first shows the app's own prompt explaining the storage permission; its ok button
        // makes the actual request.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("需要存储权限保存收款二维码", ((TextView) prompt.findViewById(R.id.t)).getText().toString());
        prompt.findViewById(R.id.ok).performClick();
        String[] asked = shadowOf(code).getLastRequestedPermission().requestedPermissions;
        // The test grants the requested permissions itself and delivers the result, passing two
        // grant results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        code.onRequestPermissionsResult(shadowOf(code).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        final Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("图片已保存，可用于打印张贴！", ((TextView) done.findViewById(R.id.state)).getText().toString());
        // The image is written as a qrCode*.jpg file in the public Pictures folder.
        assertTrue(saved("qrCode"));
        // The confirmation dialog closes by itself.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !done.isShowing();
            }
        });
    }

    @Test
    public void fixedCodeIsSetEnlargedSavedAndPrinted() throws Exception {
        BluetoothPrinter printer = BluetoothPrinter.connect();
        final SelfHelpCollectMoneyQrCodeActivity code = open(signIn(CASHIER, PASSWORD), "收款码", SelfHelpCollectMoneyQrCodeActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上拉设置固定收款码".equals(text(code, R.id.prompt_text));
            }
        });
        // Swipe up on the prompt.
        View add = code.findViewById(R.id.add_payment_code);
        long t = SystemClock.uptimeMillis();
        // An upward swipe of 200 px in 40 ms: down at y 300, move to 200 at +20 ms, up at 100 at
        // +40 ms.
        add.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 110, 200, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 100, 0));
        // The add screen is started for a result, so it is read from the for-result queue.
        Intent addIntent = shadowOf(code).getNextStartedActivityForResult().intent;
        assertEquals(AddPaymentCodeActivity.class.getName(), addIntent.getComponent().getClassName());
        AddPaymentCodeActivity addCode = Robolectric.buildActivity(AddPaymentCodeActivity.class, addIntent).setup().get();
        ((EditText) addCode.findViewById(R.id.payment_code_id)).setText("1");
        // Choosing code id 1 as the fixed code closes the add screen.
        addCode.findViewById(R.id.fixed_code).performClick();
        assertTrue(addCode.isFinishing());
        // The result arrives as RESULT_CANCELED with no data, yet the screen still reloads and now
        // shows the fixed code.
        shadowOf(code).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上拉设置通用收款码".equals(text(code, R.id.prompt_text)) && loaded(code.findViewById(R.id.qrcode));
            }
        });
        // Code 1 in the store has a 10.00 amount and the name 前台收款.
        assertEquals("￥10.00", text(code, R.id.price));
        assertEquals("前台收款", text(code, R.id.payment_code_store));

        code.findViewById(R.id.qrcode).performClick();
        Intent big = shadowOf(code).getNextStartedActivity();
        // Tapping the code enlarges it. The intent carries the image URL for id 1 and the pay link
        // built from the merchant number and the amount.
        assertEquals(server.url() + "stub/paycode.png?id=1", big.getStringExtra("image_url"));
        String link = server.url() + "stub/customer/pay?merchant_num=" + Store.MERCHANT_NUM + "&total_fee=10.00";
        assertEquals(link, big.getStringExtra("href_url"));
        final BiggestPaymentCodeActivity biggest = Robolectric.buildActivity(BiggestPaymentCodeActivity.class, big).setup().get();
        // The enlarged code is sized to MainActivity's screen width.
        assertEquals(MainActivity.getScreenWidth, biggest.findViewById(R.id.qrcode).getLayoutParams().width);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded(biggest.findViewById(R.id.qrcode));
            }
        });
        tap(biggest.findViewById(R.id.save));
        // Saving the enlarged code toasts and writes a bigQrCode*.jpg file.
        assertEquals("图片已保存，可用于打印张贴！", ShadowToast.getTextOfLatestToast());
        assertTrue(saved("bigQrCode"));
        tap(biggest.findViewById(R.id.print));
        // Printing sends the image to the printer, checked by that byte sequence having been
        // printed.
        printer.printed("\u001Dv0");
    }

    /** Glide has put the downloaded code image into the view. */
    private static boolean loaded(View view) {
        Drawable image = ((ImageView) view).getDrawable();
        // A width above zero tells a decoded image from an empty drawable.
        return image != null && image.getIntrinsicWidth() > 0;
    }

    private InputAmountActivity inputAmount(MainActivity main) throws Exception {
        LoginTest.entry(main, "收款").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The 收款 entry always opens the amount screen with payment method 0.
        assertEquals(0, intent.getIntExtra("payment_method", -1));
        return Robolectric.buildActivity(InputAmountActivity.class, intent).setup().get();
    }

    /** Types the amount, scans the code in the scanner and opens the result screen. */
    private SweepQrCodeEndActivity scan(MainActivity main, String amount, String code) throws Exception {
        InputAmountActivity input = inputAmount(main);
        ((EditText) input.findViewById(R.id.amount)).setText(amount);
        input.findViewById(R.id.sweep_code).performClick();
        // The scanner is started for a result. The test builds it, types the code into INPUT_ID
        // instead of using the camera, and confirms with CONFIRM_ID.
        Intent scanIntent = shadowOf(input).getNextStartedActivityForResult().intent;
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scanIntent).setup().get();
        ((EditText) scanner.findViewById(MipcaActivityCapture.INPUT_ID)).setText(code);
        scanner.findViewById(MipcaActivityCapture.CONFIRM_ID).performClick();
        // The scanner's result code and intent are passed back to the amount screen, which then
        // starts the result screen.
        shadowOf(input).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(code, next.getStringExtra("codedContent"));
        assertEquals(amount, next.getStringExtra("total_fee"));
        // Starting the result screen also closes the amount screen.
        assertTrue(input.isFinishing());
        return Robolectric.buildActivity(SweepQrCodeEndActivity.class, next).setup().get();
    }

    private CollectMoneyQrCodeActivity qrCode(MainActivity main, String amount) throws Exception {
        InputAmountActivity input = inputAmount(main);
        ((EditText) input.findViewById(R.id.amount)).setText(amount);
        input.findViewById(R.id.qr_code).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(amount, next.getStringExtra("total_fee"));
        return Robolectric.buildActivity(CollectMoneyQrCodeActivity.class, next).setup().get();
    }

    private static boolean saved(String prefix) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles returns null when the folder does not exist; that case counts as nothing
        // saved.
        for (File file : files == null ? new File[0] : files) {
            // Only a non-empty .jpg whose name starts with the prefix counts.
            if (file.getName().startsWith(prefix) && file.getName().endsWith(".jpg") && file.length() > 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void qrCodeScreenClosedWithoutTheBackButtonStopsPollingAndLeavesALateAnswer() throws Exception {
        // The order query is held until gone is counted down, so the screen can be closed while it
        // is on its way.
        CountDownLatch gone = hold("unipay.acquire.query");
        InputAmountActivity input = inputAmount(signIn(CASHIER, PASSWORD));
        ((EditText) input.findViewById(R.id.amount)).setText("1");
        input.findViewById(R.id.qr_code).performClick();
        ActivityController<CollectMoneyQrCodeActivity> qr =
                Robolectric.buildActivity(CollectMoneyQrCodeActivity.class, shadowOf(input).getNextStartedActivity()).setup();
        // Waits until the first order query has reached the server.
        waitFor(queried());
        // destroyed as on a rotation while the first query (5 s after opening) is on its way; then the customer pays
        qr.pause().stop().destroy();
        post("stub/customer/pay", "trace_num", server.store.orders.values().iterator().next().trace_num);
        gone.countDown();
        // Idles the main looper on the wall clock for 6 s, longer than the 5 s between queries, so
        // a second query would have time to appear.
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one query and no print request show that polling stopped and the late paid
        // answer was ignored.
        assertEquals(1, Collections.frequency(server.log, "unipay/#unipay.acquire.query"));
        assertFalse(server.log.contains("checkstand/v3/print"));
    }

    @Test
    public void pollingStopsWhenTheScreenIsDestroyedAndItsLateAnswerIsLeftAlone() throws Exception {
        CountDownLatch gone = hold("unipay.acquire.query");
        signIn(CASHIER, PASSWORD);
        // The Timer threads alive before the result screen opens, so the screen's own polling
        // thread can be found afterwards.
        Set<Thread> before = timers();
        ActivityController<SweepQrCodeEndActivity> end = Robolectric.buildActivity(SweepQrCodeEndActivity.class,
                new Intent().putExtra("codedContent", "284567890123456789").putExtra("total_fee", "12.50")).setup();
        waitFor(queried());
        final Set<Thread> polling = timers();
        polling.removeAll(before);
        // Opening the result screen added exactly one Timer thread.
        assertEquals(1, polling.size());
        // left while the query is on its way; it then answers paid
        end.pause().stop().destroy();
        gone.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Destroying the screen must end that thread once the held query has answered.
                return !polling.iterator().next().isAlive();
            }
        });
        // Another 500 ms of idling lets anything posted by the late answer run before the check.
        long until = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse(server.log.contains("checkstand/v3/print"));
    }

    @Test
    public void pollingWithoutNetworkEndsAfterThirtySeconds() throws Exception {
        // Every query answers not paid, so only the time limit can end the polling.
        customerStillTypesThePassword();
        signIn(CASHIER, PASSWORD);
        // The screen's limit runs on the wall clock, which Robolectric does not move.
        long limit = System.currentTimeMillis() + 31000;
        SweepQrCodeEndActivity end = Robolectric.buildActivity(SweepQrCodeEndActivity.class, new Intent()
                .putExtra("codedContent", "284567890123456789").putExtra("total_fee", "12.50")).setup().get();
        waitFor(queried());
        // Queries after this point fail, since no server answers them.
        server.stop();
        // Runs the main looper in 100 ms steps until the wall-clock limit has passed.
        while (System.currentTimeMillis() < limit) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        waitForToast("已超时！");
        assertTrue(end.isFinishing());
    }

    /** The order query answers that the customer has not paid yet, however often it is asked. */
    private void customerStillTypesThePassword() {
        server.service("unipay.acquire.query", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                // The answer echoes the trace_num of the query it replies to.
                return StubServer.json("result_code", "NOTPAY", "result_msg", "等待用户支付", "trace_num", call.param("trace_num"));
            }
        });
    }

    private Callable<Boolean> queried() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.log.contains("unipay/#unipay.acquire.query");
            }
        };
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer- followed by a number; a thread that has
            // ended is skipped.
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }
}
