package com.yl.shuazhanggui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.activity.LoginActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.setting.ConnectBTPairedActivity;
import com.yl.shuazhanggui.activity.setting.PosSetActivity;
import com.yl.shuazhanggui.differentModelsPrinters.N900Device.N900Device;
import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.mytools.WorkService;
import com.yl.shuazhanggui.n900.N900Printer;
import com.yl.shuazhanggui.syt.Syt;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.syt.SytTerminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the Bluetooth printer, the model rule that picks the printer, and the POS settings. */
public class PrintingTest extends AppTest {

    private static final String MAC = "00:11:22:33:44:55";
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset GBK = Charset.forName("GBK");

    private ActivityController<?> screen;
    private PipedInputStream sink;

    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aBondedPrinterConnects() throws Exception {
        connect(false);
        waitForToast("连接成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(FormatTextActivity.checkprint());
    }

    @Test
    public void aFailingConnectToastsFailure() throws Exception {
        connect(true);
        waitForToast("连接失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(FormatTextActivity.checkprint());
    }

    @Test
    public void receiptLinesReachTheBluetoothPrinter() throws Exception {
        connect(false);
        waitForToast("连接成功");
        final AtomicBoolean done = new AtomicBoolean();
        FormatTextActivity.goToPrintBlueData(new String[]{"刷掌柜收款凭证", "{enlarge}￥12.50", "{qrcode}TRACE0001", "{barcode}88800001"},
                new I9100Printer.PrintComlete() {
                    @Override
                    public void complete() {
                        done.set(true);
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get();
            }
        });
        byte[] bytes = new byte[sink.available()];
        assertEquals(bytes.length, sink.read(bytes));
        String text = new String(bytes, GBK);
        assertTrue(text.contains("刷掌柜收款凭证\n"));
        assertTrue(text.contains("\u001d!\u0011￥12.50\n\u001d!\u0000"));
        List<String> codes = rasterCodes(bytes);
        assertEquals(2, codes.size());
        assertEquals("TRACE0001", codes.get(0));
        assertEquals("88800001", codes.get(1));
    }

    @Test
    public void theModelPicksThePrinter() throws Exception {
        ShadowBuild.setBrand("LANDI");
        ShadowBuild.setModel("APOS A8");
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(Syt.hasSYT);

        ShadowBuild.setBrand("Newland");
        ShadowBuild.setModel("N910");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(Syt.hasSYT);
        assertTrue(CacheInstance.getInstance().isPOS());
        assertTrue(N900Printer.checkprint(N900Device.getInstance(login).getPrinter()));

        ShadowBuild.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertFalse(Syt.hasSYT);
        assertFalse(CacheInstance.getInstance().isPOS());
        startWorkService();
        final AtomicBoolean error = new AtomicBoolean();
        FormatTextActivity.goToPrintBlueData(new String[]{"小票"}, new I9100Printer.PrintComleteErr() {
            @Override
            public void complete() {
            }

            @Override
            public void error() {
                error.set(true);
            }
        });
        assertTrue(error.get());
        waitForToast("请先连接蓝牙打印机");
    }

    @Test
    public void posSetOnNewlandOpensTheCashierApp() throws Exception {
        ShadowBuild.setBrand("Newland");
        ShadowBuild.setModel("N910");
        PosSetActivity posSet = openPosSet();
        assertEquals(View.GONE, posSet.findViewById(R.id.active).getVisibility());

        posSet.findViewById(R.id.sign).performClick();
        IntentForResult sign = shadowOf(posSet).getNextStartedActivityForResult();
        assertEquals(1001, sign.requestCode);
        assertEquals("com.newland.caishen/.ui.activity.MainActivity", sign.intent.getComponent().flattenToShortString());
        assertEquals("0200", sign.intent.getStringExtra("msg_tp"));
        assertEquals("0", sign.intent.getStringExtra("pay_tp"));
        assertEquals("100000", sign.intent.getStringExtra("proc_cd"));
        assertEquals("com.yl.shuazhanggui", sign.intent.getStringExtra("appid"));

        posSet.findViewById(R.id.posset).performClick();
        Intent settings = shadowOf(posSet).getNextStartedActivity();
        assertEquals("com.newland.caishen/.ui.activity.MainActivity", settings.getComponent().flattenToShortString());
        assertEquals("0600", settings.getStringExtra("msg_tp"));
    }

    @Test
    public void posSetOnSytSignsAndActivatesTheTerminal() throws Exception {
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("NO");
        PosSetActivity posSet = openPosSet();

        posSet.findViewById(R.id.sign).performClick();
        assertEquals("sign", last(SytTerminal.transactions));
        waitForToast("签到成功");
        posSet.findViewById(R.id.posset).performClick();
        assertNull(shadowOf(posSet).getNextStartedActivity());

        posSet.findViewById(R.id.active).performClick();
        assertTrue(Syt.active);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText code = (EditText) shadowOf(prompt).getView();
        code.setText("A1B2C3");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("激活成功");
        assertEquals("activate code=A1B2C3", last(SytTerminal.transactions));
    }

    /**
     * Signs in with one bonded printer whose socket writes into `sink` (or is closed, so connecting fails), lets
     * the system create the WorkService the app started, opens "连接蓝牙打印机", confirms the
     * prompt and taps the printer's row.
     */
    private void connect(boolean fails) throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("打印机A");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(SPP);
        sink = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
        if (fails) {
            socket.close();
        }

        MainActivity main = signIn(CASHIER, PASSWORD);
        startWorkService();
        LoginTest.entry(main, "连接蓝牙打印机").performClick();
        ActivityController<ConnectBTPairedActivity> controller =
                Robolectric.buildActivity(ConnectBTPairedActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        screen = controller;
        ConnectBTPairedActivity activity = controller.get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("是否连接蓝牙打印机打印小票?", ((TextView) prompt.findViewById(R.id.t)).getText().toString());
        prompt.findViewById(R.id.ok).performClick();
        ListView list = (ListView) activity.findViewById(R.id.listViewSettingConnect);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("打印机A", ((TextView) row.findViewById(R.id.tvListItemPrinterName)).getText().toString());
        assertEquals(MAC, ((TextView) row.findViewById(R.id.tvListItemPrinterMac)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Creates the WorkService that LoginActivity started (Robolectric only records the start). */
    private static void startWorkService() {
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WorkService.class.getName(), started.getComponent().getClassName());
        WorkService.workThread = null;
        Robolectric.buildService(WorkService.class, started).create();
    }

    private PosSetActivity openPosSet() throws Exception {
        MainActivity main = signIn(MANAGER, PASSWORD);
        LoginTest.entry(main, "POS设置").performClick();
        ActivityController<PosSetActivity> controller =
                Robolectric.buildActivity(PosSetActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        screen = controller;
        return controller.get();
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /** Decodes each GS v 0 raster in the printed bytes (set on a white border) as a QR code or barcode. */
    private static List<String> rasterCodes(byte[] b) throws Exception {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i + 8 < b.length; i++) {
            if (b[i] != 0x1D || b[i + 1] != 0x76 || b[i + 2] != 0x30) {
                continue;
            }
            int rowBytes = (b[i + 4] & 0xFF) | (b[i + 5] & 0xFF) << 8;
            int h = (b[i + 6] & 0xFF) | (b[i + 7] & 0xFF) << 8;
            int w = rowBytes * 8 + 40;
            int[] pixels = new int[w * (h + 40)];
            for (int y = 0; y < h + 40; y++) {
                for (int x = 0; x < w; x++) {
                    int rx = x - 20;
                    int ry = y - 20;
                    boolean dark = rx >= 0 && ry >= 0 && rx < rowBytes * 8 && ry < h
                            && (b[i + 8 + ry * rowBytes + rx / 8] & (0x80 >> (rx % 8))) != 0;
                    pixels[y * w + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            codes.add(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h + 40, pixels)))).getText());
            i += 8 + rowBytes * h - 1;
        }
        return codes;
    }
}
