/*
 * Prints receipt lines on the built-in printer. Lines tagged for QR or barcode become bitmaps, and
 * all other lines print as text. The completion callback runs after the last line.
 */
package com.yl.shuazhanggui.i9100;

import android.graphics.Bitmap;

import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;

import standin.i9100.I9100BuiltInPrinter;

/**
 * i9100 内置打印机
 */
public class I9100Printer {

    public interface PrintComlete {
        void complete();
    }

    public interface PrintComleteErr extends PrintComlete {
        void error();
    }

    /** 内置打印机，始终可用 */
    public static boolean checkprint() {
        return true;
    }

    public static void doPrint(String text) {
        I9100BuiltInPrinter.printText(text);
    }

    /**
     * 打印小票各行：{qrcode}二维码、{barcode}条形码、{enlarge}放大字体，其余按普通文字
     */
    public static void goToPrintN900Data(String[] lines, PrintComlete cb) {
        for (String line : lines) {
            // A tag is recognised only at the start of a line. replace then strips every
            // occurrence of the tag and trim drops the surrounding spaces, so "{qrcode} ABC"
            // encodes "ABC". {enlarge} text prints at normal size.
            if (line.startsWith("{qrcode}")) {
                printBitmap(BarCodeGenerateUtils.generateQRCode(line.replace("{qrcode}", "").trim()));
            } else if (line.startsWith("{barcode}")) {
                printBitmap(BarCodeGenerateUtils.generateBarCode(line.replace("{barcode}", "").trim()));
            } else if (line.startsWith("{enlarge}")) {
                I9100BuiltInPrinter.printText(line.replace("{enlarge}", "").trim());
            } else {
                I9100BuiltInPrinter.printText(line);
            }
        }
        // complete runs once, after all lines have been sent. error is not called here, even for a
        // PrintComleteErr.
        if (cb != null) {
            cb.complete();
        }
    }

    private static void printBitmap(Bitmap bitmap) {
        // A null bitmap from the generator is skipped without any message.
        if (bitmap != null) {
            I9100BuiltInPrinter.printBitmap(bitmap);
        }
    }
}
