/*
 * Stand-in for the QR scanner SDK's result listener
 * com.duoyi.provider.qrscan.activity.ScanResultInterface.
 */
package com.duoyi.provider.qrscan.activity;

import android.content.Intent;

public interface ScanResultInterface {

    /** intent carries the code in the String extra "codedContent"; null when the scan was cancelled. */
    void onScanResult(Intent intent);
}
