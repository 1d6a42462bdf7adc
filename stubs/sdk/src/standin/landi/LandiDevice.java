/*
 * Stand-in for the Landi (A8) device service and its printer, used by the app's
 * BaseActivity.bindDeviceService()/unbindDeviceService() and
 * com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device.PrinterImpl (no vendor SDK
 * class is known for them). bind/unbind only keep a flag; print() records lines, QR codes as
 * "[qrcode <content>]" and barcodes as "[barcode <content>]", in order, in the static list `printed`.
 */
package standin.landi;

import android.content.Context;

import java.util.List;

import standin.PrintedLines;

public class LandiDevice {

    public static final List<String> printed = PrintedLines.newList();

    private static boolean bound;

    public static void bind(Context context) {
        bound = true;
    }

    public static void unbind() {
        bound = false;
    }

    public static boolean isBound() {
        return bound;
    }

    public static void printText(String text) {
        PrintedLines.add(printed, text);
    }

    public static void printCode(String kind, String content) {
        printed.add("[" + kind + " " + content + "]");
    }
}
