/*
 * Stand-in for the built-in printer of the "i9100" terminal, driven by the app's
 * com.yl.shuazhanggui.i9100.I9100Printer (no vendor SDK class is known for it). It prints
 * nothing: text lands as lines and each bitmap as "[bitmap WxH]", in order, in the static list
 * `printed`.
 */
package standin.i9100;

import android.graphics.Bitmap;

import java.util.List;

import standin.PrintedLines;

public class I9100BuiltInPrinter {

    public static final List<String> printed = PrintedLines.newList();

    public static void printText(String text) {
        PrintedLines.add(printed, text);
    }

    public static void printBitmap(Bitmap bitmap) {
        printed.add("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }
}
