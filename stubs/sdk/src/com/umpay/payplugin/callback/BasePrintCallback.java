/*
 * Stand-in for the UMPay plug-in print callback com.umpay.payplugin.callback.BasePrintCallback.
 */
package com.umpay.payplugin.callback;

public abstract class BasePrintCallback {

    public void onReBind(int code, String message) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onError(int code, String message) {
    }
}
