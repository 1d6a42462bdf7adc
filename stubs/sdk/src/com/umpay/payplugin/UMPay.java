/*
 * Stand-in for the UMPay payment plug-in entry point com.umpay.payplugin.UMPay (P2000L terminals;
 * no registry serves it). print() prints nothing: it records the JSON it got in the static list
 * `printed`, then calls the callback's onStart and onFinish.
 */
package com.umpay.payplugin;

import com.umpay.payplugin.bean.PrintInfo;
import com.umpay.payplugin.callback.BasePrintCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMPay {

    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    private static final UMPay INSTANCE = new UMPay();

    public static UMPay getInstance() {
        return INSTANCE;
    }

    public void print(String json, PrintInfo printInfo, BasePrintCallback callback) {
        callback.onStart();
        printed.add(json);
        callback.onFinish();
    }
}
