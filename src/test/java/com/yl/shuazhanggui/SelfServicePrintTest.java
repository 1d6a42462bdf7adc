package com.yl.shuazhanggui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.google.gson.Gson;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.setting.selfHelpPayPollingService.VoiceRemindService;
import com.yl.shuazhanggui.mytools.WorkService;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: VoiceRemindService prints self-service orders pushed over the websocket. */
public class SelfServicePrintTest extends AppTest {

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
        assertEquals("1", CacheInstance.getInstance().getStoredData(main, "self_help_pay_print"));
        PipedInputStream printer = connectPrinter();
        startService();

        final String first = pay("12.50");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.notify.results.size() == 1;
            }
        });
        Map<String, String> report = server.store.notify.results.get(0);
        assertEquals("0", report.get("code"));
        assertEquals(first, report.get("orderNum"));
        assertEquals("888000000000001", report.get("merchantNum"));
        assertEquals(first, CacheInstance.getInstance().getStoredData(main, "trace_num_self_service"));

        // The same notice again, then a new order: only the new one is fetched and printed.
        server.store.selfServicePaid(server.store.order(first));
        String second = pay("3.00");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.notify.results.size() == 2;
            }
        });
        byte[] bytes = new byte[printer.available()];
        printer.read(bytes);
        String printed = new String(bytes, Charset.forName("GBK"));
        assertEquals(1, printed.split("订单号：" + first, -1).length - 1);
        assertTrue(printed.contains("订单号：" + second));
        assertTrue(printed.contains("金额：12.50元"));
        assertTrue(printed.contains("支付凭证（商户存根）"));
        assertTrue(!printed.contains("顾客存根"));
        int fetched = 0;
        for (String call : server.log) {
            fetched += call.equals("checkstand/v3/print") ? 1 : 0;
        }
        assertEquals(2, fetched);
    }

    @Test
    public void droppedSocketIsReopenedOnTheTick() throws Exception {
        signIn(CASHIER, PASSWORD);
        startService();
        // The first drop is reopened from onClose; a second one within 5 s is left to the timer.
        dropAndAwaitReopen();
        dropAndAwaitReopen();
    }

    private void dropAndAwaitReopen() throws Exception {
        waitForSockets(1);
        for (WebSocket socket : server.store.notify.ws.getConnections()) {
            socket.close();
        }
        waitForSockets(0);
        waitForSockets(1);
    }

    private void waitForSockets(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int open = 0;
                for (WebSocket socket : server.store.notify.ws.getConnections()) {
                    open += socket.isOpen() && socket.getAttachment() != null ? 1 : 0;
                }
                return open == count;
            }
        });
    }

    /** Creates and starts the service the sign-in started. */
    private void startService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        do {
            intent = app.getNextStartedService();
        } while (!VoiceRemindService.class.getName().equals(intent.getComponent().getClassName()));
        service = Robolectric.buildService(VoiceRemindService.class, intent).create().startCommand(0, 1);
    }

    /** The customer pays the merchant's self-service code; returns the order number. */
    private String pay(String fee) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "stub/customer/pay").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = http.getOutputStream();
        out.write(("merchant_num=888000000000001&wallet=wx&total_fee=" + fee).getBytes("UTF-8"));
        out.close();
        String body = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return (String) new Gson().fromJson(body, Map.class).get("trace_num");
    }

    /** Connects WorkService's Bluetooth thread to a printer whose bytes the returned stream reads. */
    private static PipedInputStream connectPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        WorkService.workThread = null;
        Robolectric.setupService(WorkService.class);
        String mac = "00:11:22:33:44:55";
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        PipedInputStream sink = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
        WorkService.workThread.connectBt(mac);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FormatTextActivity.checkprint();
            }
        });
        return sink;
    }
}
