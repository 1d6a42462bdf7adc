/*
 * Stand-in for the Newland N900/N910 SDK interface com.newland.mtype.module.common.printer.Printer
 * (no registry serves it). Only the members the app calls. RecordingPrinter implements it.
 */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

public interface Printer {

    PrinterStatus getStatus();

    void init();

    void setWordStock(WordStockType type);

    PrinterResult print(String text, long timeout, TimeUnit unit);

    PrinterResult print(int offset, Bitmap bitmap, long timeout, TimeUnit unit);

    PrinterResult printByScript(PrintContext context, byte[] script, long timeout, TimeUnit unit);

    void paperThrow(ThrowType type, int lines);
}
