/*
 * Builds ESC/POS byte streams for a Bluetooth thermal printer and sends them through the
 * connection thread held in WorkService. Each public print method turns its data into lines and
 * hands them to goToPrintBlueData, which checks the connection, then encodes and writes on the
 * worker thread. Lines print as GBK text, except tagged lines, which become double-size text or a
 * raster image of a QR code or barcode. Results come back through the optional completion
 * callback, and failures also show a toast on the main thread.
 */
package com.yl.shuazhanggui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yl.shuazhanggui.i9100.I9100Printer;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;
import com.yl.shuazhanggui.mytools.WorkService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * 蓝牙热敏打印机（ESC/POS）打印，经 WorkService 的蓝牙打印线程发送。只用到静态方法
 */
public class FormatTextActivity extends Activity {

    private static final Charset GBK = Charset.forName("GBK");

    /** 蓝牙打印机是否已连接 */
    public static boolean checkprint() {
        return WorkService.workThread != null && WorkService.workThread.isConnected();
    }

    /** 打印一段文字 */
    public static void goToPrintDailyListingData(String text) {
        goToPrintBlueData(new String[]{text}, null);
    }

    /** 打印内容的二维码 */
    public static void goToPrintFixedReceivingQrCodeData(String content) {
        goToPrintBlueData(new String[]{"{qrcode}" + content}, null);
    }

    /** 自助支付订单（商户存根） */
    public static void goToPrintIndependentPayData(String merchant_name, String merchant_num, String trace_num,
                                                   String cashier_num, String trans_type, String trans_time, String total_fee) {
        goToPrintBlueData(new String[]{
                "自助支付订单(商户存根)请妥善保管",
                "商户名称:" + merchant_name,
                "商户编号:" + merchant_num,
                "订单号:" + trace_num,
                "操作员:" + cashier_num,
                "交易类型:" + trans_type,
                "日期时间:" + trans_time,
                "实收金额(元):" + total_fee,
                "-------------------------"
        }, null);
    }

    /**
     * 打印小票各行：{qrcode}二维码、{barcode}条形码、{enlarge}放大字体，其余按普通文字
     */
    public static void goToPrintBlueData(final String[] lines, final I9100Printer.PrintComlete cb) {
        // When not connected nothing is sent, and only a callback that also implements
        // PrintComleteErr hears about it.
        if (!checkprint()) {
            toast("请先连接蓝牙打印机");
            error(cb);
            return;
        }
        WorkService.workThread.post(new Runnable() {
            @Override
            public void run() {
                // Encoding and writing both run inside the posted job, so the caller returns as
                // soon as the job is posted.
                if (WorkService.workThread.write(escPos(lines))) {
                    if (cb != null) {
                        cb.complete();
                    }
                } else {
                    toast("打印失败，请重新连接蓝牙打印机");
                    error(cb);
                }
            }
        });
    }

    private static void error(I9100Printer.PrintComlete cb) {
        if (cb instanceof I9100Printer.PrintComleteErr) {
            ((I9100Printer.PrintComleteErr) cb).error();
        }
    }

    private static byte[] escPos(String[] lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC @ resets the printer's modes first, so a size left on by an earlier job does not
        // carry over.
        out.write(0x1B);
        out.write(0x40); // ESC @ 初始化
        for (String line : lines) {
            // replace removes every occurrence of the tag, not only the leading one, before the
            // content is encoded.
            if (line.startsWith("{qrcode}")) {
                raster(out, BarCodeGenerateUtils.generateQRCode(line.replace("{qrcode}", "").trim()));
            } else if (line.startsWith("{barcode}")) {
                raster(out, BarCodeGenerateUtils.generateBarCode(line.replace("{barcode}", "").trim()));
            } else if (line.startsWith("{enlarge}")) {
                out.write(0x1D);
                out.write(0x21);
                out.write(0x11); // GS ! 倍高倍宽
                text(out, line.replace("{enlarge}", "").trim());
                out.write(0x1D);
                out.write(0x21);
                // GS ! 0 restores normal size right after the enlarged line, so later lines print
                // at normal size.
                out.write(0x00);
            } else {
                text(out, line);
            }
        }
        // With text's own newline this gives four line feeds after the last line.
        text(out, "\n\n\n");
        return out.toByteArray();
    }

    private static void text(ByteArrayOutputStream out, String s) {
        // Every piece of text ends with a line feed and is encoded as GBK so that Chinese
        // characters print.
        byte[] b = (s + "\n").getBytes(GBK);
        out.write(b, 0, b.length);
    }

    /** GS v 0 光栅位图，深色像素为 1 */
    private static void raster(ByteArrayOutputStream out, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Rows are padded to whole bytes: width 384 gives 48 bytes, and width 100 gives 13 with
        // the last 4 bits left 0.
        int bytesPerRow = (w + 7) / 8;
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(0x00);
        // Width in bytes and height in dots are sent low byte first; a height of 300 writes 0x2C
        // and then 0x01.
        out.write(bytesPerRow & 0xFF);
        out.write(bytesPerRow >> 8);
        out.write(h & 0xFF);
        out.write(h >> 8);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int i = 0; i < bytesPerRow; i++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = i * 8 + bit;
                    if (x < w && dark(row[x])) {
                        // The leftmost pixel of each group of eight is the high bit: bit 0 sets
                        // 0x80, bit 7 sets 0x01.
                        b |= 0x80 >> bit;
                    }
                }
                out.write(b);
            }
        }
        text(out, "");
    }

    private static boolean dark(int color) {
        // Integer luma with weights 299/587/114: pure red gives 76 and counts as dark, mid gray
        // 128 does not, and pixels with alpha 127 or less stay white whatever their colour.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) > 127 && luminance < 128;
    }

    private static void toast(final String msg) {
        // With no context the message is dropped; otherwise it goes to the main looper, since
        // print failures are reported from the worker thread.
        if (WorkService.context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WorkService.context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
