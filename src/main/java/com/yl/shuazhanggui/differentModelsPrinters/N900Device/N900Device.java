/*
 * Lazily creates one shared device object that owns a single printer. Every caller of getInstance
 * gets that same instance and the same printer.
 */
package com.yl.shuazhanggui.differentModelsPrinters.N900Device;

import android.content.Context;

import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.RecordingPrinter;

/**
 * Newland N900/N910 设备，提供内置打印机
 */
public class N900Device {

    private static N900Device instance;
    private final Printer printer = new RecordingPrinter();

    private N900Device() {
    }

    /**
     * synchronized so that concurrent first calls cannot create two instances. The context
     * argument is not used.
     */
    public static synchronized N900Device getInstance(Context context) {
        if (instance == null) {
            instance = new N900Device();
        }
        return instance;
    }

    public Printer getPrinter() {
        return printer;
    }
}
