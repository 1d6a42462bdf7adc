package com.yl.shuazhanggui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.newland.mtype.module.common.printer.RecordingPrinter;
import com.yl.shuazhanggui.activity.FormatTextActivity;
import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.bills.OfflineChargeSheetDetailsActivity;
import com.yl.shuazhanggui.activity.setting.ConnectBTPairedActivity;
import com.yl.shuazhanggui.activity.setting.PosSetActivity;
import com.yl.shuazhanggui.mytools.WorkService;
import com.yl.shuazhanggui.syt.Syt;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.syt.SytTerminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth printer, the model rule that picks the printer, and the POS settings. */
public class PrintingTest extends AppTest {

    private ActivityController<?> screen;
    private BluetoothPrinter printer;

    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Connects 打印机A from its screen, then reprints an order (补打小票) on it. */
    @Test
    public void aBondedPrinterConnectsAndPrintsAReprint() throws Exception {
        connect(false);
        waitForToast("连接成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(FormatTextActivity.checkprint());
        OfflineChargeSheetDetailsActivity details = details();
        final String order = text(details, R.id.order_number);
        String text = printer.printed(reprint(details), 2);
        assertTrue(text.contains("\u001d!\u0011支付凭证（商户存根）\n\u001d!\u0000"));
        assertTrue(text.contains("\u001d!\u0011金额：12.00元\n\u001d!\u0000"));
        // the barcode of each copy, then the QR code of the customer's copy, once its last row is in
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return Arrays.asList(order, order, order).equals(rasterCodes(printer.bytes()));
                } catch (Exception incomplete) {
                    return false;
                }
            }
        });
    }

    @Test
    public void aFailingConnectToastsFailure() throws Exception {
        connect(true);
        waitForToast("连接失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(FormatTextActivity.checkprint());
    }

    /** A reprint from the order details goes to the printer of the device's model. */
    @Test
    public void theModelPicksThePrinterOfAReprint() throws Exception {
        SytTerminal.printed.clear();
        RecordingPrinter.printed.clear();
        OfflineChargeSheetDetailsActivity details = details();
        startWorkService();
        reprint(details);
        waitForToast("请先连接蓝牙打印机");
        BluetoothPrinter.connect().printed(reprint(details));
        ShadowBuild.setModel("APOS A8");
        waitFor(holds(SytTerminal.printed, reprint(details())));
        ShadowBuild.setModel("N910");
        waitFor(holds(RecordingPrinter.printed, reprint(details())));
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
    public void posSetOnSytSignsAndTheTerminalRefusesActivation() throws Exception {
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
        waitForToast("激活失败：激活码无效");
        assertEquals("activate code=A1B2C3", last(SytTerminal.transactions));
    }

    /**
     * Signs in with one bonded printer (whose socket is closed when connecting fails), lets the system create the
     * WorkService the app started, opens "连接蓝牙打印机", confirms the prompt and taps the printer's row.
     */
    private void connect(boolean fails) throws Exception {
        printer = new BluetoothPrinter(fails);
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
        assertEquals(BluetoothPrinter.MAC, ((TextView) row.findViewById(R.id.tvListItemPrinterMac)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Creates the WorkService that LoginActivity started (Robolectric only records the start). */
    private static void startWorkService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WorkService.class.getName(), started.getComponent().getClassName());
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

    /** Signs in, pays an order as setup and opens its details by the home entry. */
    private OfflineChargeSheetDetailsActivity details() throws Exception {
        String order = pay(CASHIER, "12.00", "130000000000000001");
        return openDetails(signIn(CASHIER, PASSWORD), order).get();
    }

    /** Taps 补打小票; returns the receipt's order line. */
    private static String reprint(OfflineChargeSheetDetailsActivity details) {
        tap(details.findViewById(R.id.print_the_order));
        return "订单号：" + text(details, R.id.order_number);
    }

    private static Callable<Boolean> holds(final List<String> printed, final String line) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return printed.contains(line);
            }
        };
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /** Decodes each GS v 0 raster in the printed bytes (set on a white border) as a QR code or barcode. */
    private static List<String> rasterCodes(byte[] bytes) throws Exception {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i + 8 < bytes.length; i++) {
            if (bytes[i] != 0x1D || bytes[i + 1] != 0x76 || bytes[i + 2] != 0x30) {
                continue;
            }
            int rowBytes = (bytes[i + 4] & 0xFF) | (bytes[i + 5] & 0xFF) << 8;
            int h = (bytes[i + 6] & 0xFF) | (bytes[i + 7] & 0xFF) << 8;
            int w = rowBytes * 8 + 40;
            int[] pixels = new int[w * (h + 40)];
            for (int y = 0; y < h + 40; y++) {
                for (int x = 0; x < w; x++) {
                    int rx = x - 20;
                    int ry = y - 20;
                    boolean dark = rx >= 0 && ry >= 0 && rx < rowBytes * 8 && ry < h
                            && (bytes[i + 8 + ry * rowBytes + rx / 8] & (0x80 >> (rx % 8))) != 0;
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
