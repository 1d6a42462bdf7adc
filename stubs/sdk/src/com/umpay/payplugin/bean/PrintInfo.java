/*
 * Stand-in for the UMPay plug-in print settings bean com.umpay.payplugin.bean.PrintInfo.
 */
package com.umpay.payplugin.bean;

public class PrintInfo {
    public String imagePath;
    public String fontType;
    public int lineSpace;
    public int printGary;
}
