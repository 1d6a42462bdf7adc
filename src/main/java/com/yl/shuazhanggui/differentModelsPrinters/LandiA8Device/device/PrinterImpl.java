/*
 * Queues print content and sends it to the Landi device in one pass. Callers run init first, which
 * records whether the device service is bound. They then add text, QR or barcode entries and call
 * start. start prints the queued entries in order and empties the queue whether or not anything
 * was printed. Subclasses decide how messages are shown and what happens when the device service
 * crashes.
 */
package com.yl.shuazhanggui.differentModelsPrinters.LandiA8Device.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.landi.LandiDevice;

/**
 * 联迪 A8 打印机：先 add 内容，start() 时一起打印。需先绑定设备服务（BaseActivity.bindDeviceService）
 */
public abstract class PrinterImpl {

    protected Context context;
    /** 待打印内容：{类型, 内容}，类型为 text、qrcode、barcode */
    private final List<String[]> items = new ArrayList<String[]>();
    private boolean ready;

    public PrinterImpl(Context context) {
        this.context = context;
    }

    protected abstract void displayInfo(String info);

    protected abstract void onDeviceServiceCrash();

    public void init() {
        ready = LandiDevice.isBound();
        if (!ready) {
            displayInfo("设备服务未连接");
        }
    }

    public void addText(String s) {
        // Consecutive text is merged into the last entry. For example, addText("a") then
        // addText("b") makes one text entry "ab", while a QR entry in between starts a new one.
        int last = items.size() - 1;
        if (last >= 0 && items.get(last)[0].equals("text")) {
            items.get(last)[1] += s;
        } else {
            items.add(new String[]{"text", s});
        }
    }

    /** 放大字体的行；这台打印机按普通文字加入 */
    public void addText2(String s) {
        addText(s);
    }

    public void addQR(String content) {
        items.add(new String[]{"qrcode", content});
    }

    public void addBR(String content) {
        items.add(new String[]{"barcode", content});
    }

    public void feedLine() {
    }

    /**
     * ready stays false until init runs, so calling start without init only shows the not-ready
     * message.
     */
    public void start() {
        if (!ready) {
            displayInfo("打印机未就绪");
        } else {
            for (String[] item : items) {
                if (item[0].equals("text")) {
                    LandiDevice.printText(item[1]);
                } else {
                    LandiDevice.printCode(item[0], item[1]);
                }
            }
        }
        // The queue is cleared even when the printer was not ready, so queued content is dropped
        // rather than carried into the next job.
        items.clear();
    }

    public void startPrint(String s) {
        addText(s);
        start();
    }
}
