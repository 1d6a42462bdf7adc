/*
 * Checks that VoiceRemindService, which sign-in starts, holds one websocket to the stub server and
 * turns each self-service payment notice into one printed receipt and one report, read back from
 * server.store.notify. Each test signs in, often switches auto-print on through the main screen
 * entry, then startService finds the service intent the sign-in queued and creates the service.
 * Sockets run on their own threads, so waitFor polls for conditions instead of checking once. The
 * service is destroyed after each test so no socket outlives it.
 */
package com.yl.shuazhanggui;

import android.content.Intent;
import android.os.Handler;

import com.newland.mtype.module.common.printer.RecordingPrinter;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.setting.selfHelpPayPollingService.VoiceRemindService;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VoiceRemindService prints self-service orders pushed over the websocket. */
public class SelfServicePrintTest extends AppTest {

    /**
     * Set by startService; null when a test has already destroyed the service itself.
     */
    private ServiceController<VoiceRemindService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void paidSelfServiceOrderPrintsOnceAndIsReported() throws Exception {
        MainActivity main = signIn(CASHIER, PASSWORD);
        LoginTest.entry(main, "自助收款自动打印").performClick();
        // Tapping the entry must store "1" under self_help_pay_print before the service runs.
        assertEquals("1", CacheInstance.getInstance().getStoredData(main, "self_help_pay_print"));
        BluetoothPrinter printer = BluetoothPrinter.connect();
        startService();
        // Waits for the connection so the payment notices below have a socket to arrive on.
        waitForSockets(1);

        final String first = selfPay("wx", "12.50");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.notify.results.size() == 1;
            }
        });
        Map<String, String> report = server.store.notify.results.get(0);
        assertEquals("0", report.get("code"));
        assertEquals(first, report.get("orderNum"));
        assertEquals(Store.MERCHANT_NUM, report.get("merchantNum"));
        assertEquals(first, CacheInstance.getInstance().getStoredData(main, "trace_num_self_service"));

        // The same notice again, then a new order: only the new one is fetched and printed.
        server.store.selfServicePaid(server.store.order(first));
        String second = selfPay("wx", "3.00");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.notify.results.size() == 2;
            }
        });
        String printed = printer.text();
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of occurrences: text holding the marker once splits into two pieces, giving 1.
        assertEquals(1, printed.split("订单号：" + first, -1).length - 1);
        assertTrue(printed.contains("订单号：" + second));
        assertTrue(printed.contains("金额：12.50元"));
        assertTrue(printed.contains("支付凭证（商户存根）"));
        assertFalse(printed.contains("顾客存根"));
        // Two print lookups on the server mean the repeated notice caused no extra fetch.
        assertEquals(2, Collections.frequency(server.log, "checkstand/v3/print"));
    }

    @Test
    public void ordersPaidTogetherPrintOneAfterTheOtherOnTheNewlandPrinter() throws Exception {
        ShadowBuild.setModel("N910");
        RecordingPrinter.printed.clear();
        MainActivity main = signIn(CASHIER, PASSWORD);
        LoginTest.entry(main, "自助收款自动打印").performClick();
        startService();
        waitForSockets(1);
        selfPay("wx", "12.50");
        selfPay("alipay", "3.00");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.notify.results.size() == 2;
            }
        });
        List<String> printed = new ArrayList<>(RecordingPrinter.printed);
        // two receipts of as many lines, the second starting where the first ends
        assertEquals(printed.size() / 2, printed.lastIndexOf(printed.get(0)));
        assertEquals(printed.subList(0, 3), printed.subList(printed.size() / 2, printed.size() / 2 + 3));
    }

    @Test
    public void droppedSocketIsReopenedOnTheTick() throws Exception {
        signIn(CASHIER, PASSWORD);
        startService();
        // The first drop is reopened from onClose; a second one within 5 s is left to the timer.
        dropAndAwaitReopen();
        dropAndAwaitReopen();
    }

    @Test
    public void aTickOrStartReplacingTheSocketClosesItSoAnOrderPrintsOnce() throws Exception {
        LoginTest.entry(signIn(CASHIER, PASSWORD), "自助收款自动打印").performClick();
        BluetoothPrinter printer = BluetoothPrinter.connect();
        startService();
        // a timer tick while the socket is still connecting, then a start command while it is open
        ((Handler) ReflectionHelpers.getField(service.get(), "handler")).sendEmptyMessage(2);
        waitForSockets(1);
        settle();
        // Still one counted socket: the socket opened by the tick did not leave another one open.
        assertEquals(1, openSockets());
        service.startCommand(0, 2);
        settle();
        // After the second start there is still one socket, so a notice cannot arrive twice.
        assertEquals(1, openSockets());

        String order = selfPay("wx", "12.50");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.notify.results.size() == 1;
            }
        });
        // Waiting again gives any second socket time to deliver a duplicate report.
        settle();
        assertEquals(1, server.store.notify.results.size());
        assertEquals(1, printer.text().split("订单号：" + order, -1).length - 1);
    }

    @Test
    public void destroyedWhileConnectingLeavesNoSocket() throws Exception {
        signIn(CASHIER, PASSWORD);
        startService();
        service.destroy();
        // Cleared so the @After hook does not destroy the service a second time.
        service = null;
        settle();
        assertEquals(0, openSockets());
    }

    /** Runs the main looper for a second, so sockets being opened or closed get there. */
    private static void settle() throws Exception {
        // Polls for a full second even when nothing is pending, giving socket threads time to post
        // to the main looper.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private void dropAndAwaitReopen() throws Exception {
        waitForSockets(1);
        for (WebSocket socket : server.store.notify.ws.getConnections()) {
            socket.close();
        }
        // Waiting for zero first keeps the next wait from passing on the socket that is still
        // closing.
        waitForSockets(0);
        waitForSockets(1);
    }

    private void waitForSockets(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return openSockets() == count;
            }
        });
    }

    private int openSockets() {
        int open = 0;
        for (WebSocket socket : server.store.notify.ws.getConnections()) {
            // A connection counts only when it is open and carries an attachment from the stub
            // server; connections without an attachment are ignored.
            open += socket.isOpen() && socket.getAttachment() != null ? 1 : 0;
        }
        return open;
    }

    /** Creates and starts the service the sign-in started. */
    private void startService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Skips other services the sign-in started; if none is VoiceRemindService the queue runs
        // out, intent becomes null and the loop throws a NullPointerException.
        do {
            intent = app.getNextStartedService();
        } while (!VoiceRemindService.class.getName().equals(intent.getComponent().getClassName()));
        // Runs onCreate, then onStartCommand with flags 0 and startId 1.
        service = Robolectric.buildService(VoiceRemindService.class, intent).create().startCommand(0, 1);
    }
}
