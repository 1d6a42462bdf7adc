/*
 * Stand-in for the Newland N900/N910 built-in printer (the SDK's Printer implementation). It
 * prints nothing: it records, in order, in the static list `printed`: text as lines, each bitmap
 * as "[bitmap WxH]", each script as its GBK-decoded text. Paper feeds and init are not recorded.
 * Like the device, it takes a moment (5 ms here) for each thing it prints.
 */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.PrintedLines;

public class RecordingPrinter implements Printer {

    public static final List<String> printed = PrintedLines.newList();

    @Override
    public PrinterStatus getStatus() {
        return PrinterStatus.NORMAL;
    }

    @Override
    public void init() {
    }

    @Override
    public void setWordStock(WordStockType type) {
    }

    @Override
    public PrinterResult print(String text, long timeout, TimeUnit unit) {
        feed();
        PrintedLines.add(printed, text);
        return PrinterResult.SUCCESS;
    }

    @Override
    public PrinterResult print(int offset, Bitmap bitmap, long timeout, TimeUnit unit) {
        feed();
        printed.add("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        return PrinterResult.SUCCESS;
    }

    @Override
    public PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit) {
        feed();
        printed.add(new String(script, Charset.forName("GBK")));
        return PrinterResult.SUCCESS;
    }

    private static void feed() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void paperThrow(ThrowType type, int lines) {
    }
}
