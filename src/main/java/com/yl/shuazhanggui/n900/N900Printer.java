/*
 * print queues a job on a single-thread executor, so jobs from any caller run one at a time off
 * the UI thread. Each job checks that the printer reports NORMAL, initialises it with the 24-pixel
 * word stock, prints every line according to its tag prefix and then feeds paper. The callback
 * runs on the executor thread; failures also show a toast on the main thread, and error reaches
 * only callbacks that implement PrintComleteErr.
 */
package com.yl.shuazhanggui.n900;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.yl.shuazhanggui.mytools.BarCodeGenerateUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Newland N900/N910 内置打印机，在子线程中打印；同一台打印机上的打印任务依次执行
 */
public class N900Printer {

    /**
     * One thread for the whole process: a second print waits until the first finishes or fails.
     */
    private static final ExecutorService PRINT_QUEUE = Executors.newSingleThreadExecutor();

    public interface PrintComlete {
        void complete();
    }

    /**
     * A plain PrintComlete hears nothing on failure; only this subtype receives error.
     */
    public interface PrintComleteErr extends PrintComlete {
        void error();
    }

    public static boolean checkprint(Printer printer) {
        return printer != null && printer.getStatus() == PrinterStatus.NORMAL;
    }

    /**
     * 打印小票各行：{qrcode}二维码、{barcode}条形码、{enlarge}放大字体，其余按普通文字
     */
    public static void print(final Context context, final String[] lines, final Printer printer, final PrintComlete cb) {
        PRINT_QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                // The status is checked when the job runs, not when it is queued.
                if (!checkprint(printer)) {
                    toast(context, "打印机未连接或状态不正常");
                    error(cb);
                    return;
                }
                try {
                    printer.init();
                    printer.setWordStock(WordStockType.PIX_24);
                    for (String line : lines) {
                        // replace removes every occurrence of the tag before trimming, so
                        // "{qrcode} ABC" prints the QR code of "ABC"; the number is passed through
                        // as printBitmap's offset argument.
                        if (line.startsWith("{qrcode}")) {
                            printBitmap(printer, 60, BarCodeGenerateUtils.generateQRCode(line.replace("{qrcode}", "").trim()));
                        } else if (line.startsWith("{barcode}")) {
                            printBitmap(printer, 65, BarCodeGenerateUtils.generateBarCode(line.replace("{barcode}", "").trim()));
                        } else if (line.startsWith("{enlarge}")) {
                            // Enlarged lines go through printByScript, with the script encoded as
                            // GBK bytes so Chinese text is sent in that charset.
                            String script = "!hz l\n !asc l\n!yspace 10\n*text l " + line.replace("{enlarge}", "").trim() + "\n";
                            printer.printByScript(PrintContext.defaultContext(), script.getBytes("GBK"), 60, TimeUnit.SECONDS);
                        } else {
                            // Each plain line gets its own newline, and each print call is given
                            // up to 60 seconds.
                            printer.print(line + "\n", 60, TimeUnit.SECONDS);
                        }
                    }
                    printer.paperThrow(ThrowType.BY_LINE, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(context, "打印异常：" + e);
                    error(cb);
                    return;
                }
                // complete runs on the print thread, so a callback that touches views has to post
                // back to the UI thread itself.
                if (cb != null) {
                    cb.complete();
                }
            }
        });
    }

    private static void printBitmap(Printer printer, int offset, Bitmap bitmap) {
        // A null bitmap from a failed encoding is skipped without notice.
        if (bitmap != null) {
            printer.print(offset, bitmap, 60, TimeUnit.SECONDS);
        }
    }

    private static void error(PrintComlete cb) {
        if (cb instanceof PrintComleteErr) {
            ((PrintComleteErr) cb).error();
        }
    }

    private static void toast(final Context context, final String msg) {
        // Toast needs a looper thread, so it is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
