/*
 * Stand-in for the QR scanner SDK's holder com.duoyi.provider.qrscan.activity.ScanResult: the
 * listener that an "IdentifyQRCode" scan reports to.
 */
package com.duoyi.provider.qrscan.activity;

public class ScanResult {
    public static ScanResultInterface act;
}
