/*
 * Drives the APOS cash terminal through SytTerminal. init() decides from the device model whether
 * a terminal is present. Each transaction method builds a request of the form "command key=value
 * …" and hands the terminal's answer to ResultReceiver for a toast. goToPrintSYTData turns tagged
 * receipt lines into print calls. The transaction methods toast on whatever activity
 * ResultReceiver.act already holds, so sign(), inputauthorizeCode() or the caller must set it
 * first.
 */
package com.yl.shuazhanggui.syt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.yl.shuazhanggui.activity.CacheInstance;
import com.yl.shuazhanggui.i9100.I9100Printer;

import standin.syt.SytTerminal;

/**
 * 收银通：APOS 系列终端的刷卡交易与打印
 */
public class Syt {

    /** 终端带收银通（APOS A7/A8、品牌型号含 APOS 或 SUNMI-NO），应用启动时由 init() 检测 */
    public static boolean hasSYT;
    /** 激活 */
    public static boolean active;

    /** 应用启动时检测本机是否带收银通 */
    public static void init() {
        // True when the model is exactly APOS A7 or APOS A8, the brand-model is exactly SUNMI-NO,
        // or the brand-model contains APOS anywhere; e.g. a brand-model "XAPOS 9" matches.
        hasSYT = CacheInstance.getmodel().equals("APOS A7") || CacheInstance.getmodel().equals("APOS A8")
                || CacheInstance.getBrandModel().equals("SUNMI-NO") || CacheInstance.getBrandModel().indexOf("APOS") >= 0;
    }

    /**
     * 打印小票各行：{qrcode}二维码、{barcode}条形码、{enlarge}放大字体，其余按普通文字
     */
    public static void goToPrintSYTData(Context ctx, String[] lines, I9100Printer.PrintComlete cb) {
        // A print request goes out before the lines; its answer is not passed to ResultReceiver,
        // so printing raises no toast.
        SytTerminal.request("print");
        for (String line : lines) {
            // Tags count only at the start of a line; replace() removes every occurrence of the
            // tag and trim() strips the ends, so "{qrcode} ABC " prints code "ABC".
            if (line.startsWith("{qrcode}")) {
                SytTerminal.printCode("qrcode", line.replace("{qrcode}", "").trim());
            } else if (line.startsWith("{barcode}")) {
                SytTerminal.printCode("barcode", line.replace("{barcode}", "").trim());
            } else if (line.startsWith("{enlarge}")) {
                // The tag is removed and the rest trimmed, then the line goes through the same
                // printText call as plain lines.
                SytTerminal.printText(line.replace("{enlarge}", "").trim());
            } else {
                // Untagged lines are passed untrimmed, so leading spaces used for column layout
                // reach the printer.
                SytTerminal.printText(line);
            }
        }
        // The callback runs synchronously after the last print call, on the caller's thread; a
        // null cb is skipped.
        if (cb != null) {
            cb.complete();
        }
    }

    /** 预授权 */
    public static void preAuth(Activity act, int amt, String outOrderNo) {
        // amt is sent as the plain int; e.g. amt 100 and order X1 give "preAuth amt=100
        // outOrderNo=X1".
        ResultReceiver.onReceive(SytTerminal.request("preAuth amt=" + amt + " outOrderNo=" + outOrderNo));
    }

    /** 预授权完成 */
    public static void preAuthDone(Activity act, int amt, String authCode, String outOrderNo) {
        ResultReceiver.onReceive(SytTerminal.request("preAuthDone amt=" + amt + " authCode=" + authCode + " outOrderNo=" + outOrderNo));
    }

    /** 预授权撤销 */
    public static void preAuthCancel(Activity act, int amt, String authCode, String outOrderNo) {
        ResultReceiver.onReceive(SytTerminal.request("preAuthCancel amt=" + amt + " authCode=" + authCode + " outOrderNo=" + outOrderNo));
    }

    /** 预授权完成撤销 */
    public static void preAuthDoneCancel(Activity act, String voucher, String authCode, String orderNo) {
        // This reversal takes a voucher instead of an amount, and sends the order under the key
        // orderNo.
        ResultReceiver.onReceive(SytTerminal.request("preAuthDoneCancel voucher=" + voucher + " authCode=" + authCode + " orderNo=" + orderNo));
    }

    /** 刷卡退货 */
    public static void swipeCardRefund(Activity act, int amt, String orderNumChannel, String orderNo,
                                       String posReferenceNumber, String transBuyerId, String transTime) {
        // Six key=value pairs follow the command in fixed order; refund and revoke build the same
        // request apart from the command word.
        ResultReceiver.onReceive(SytTerminal.request("swipeCardRefund amt=" + amt + " orderNumChannel=" + orderNumChannel + " orderNo=" + orderNo
                + " posReferenceNumber=" + posReferenceNumber + " transBuyerId=" + transBuyerId + " transTime=" + transTime));
    }

    /** 刷卡撤销 */
    public static void swipeCardRevoke(Activity act, int amt, String orderNumChannel, String orderNo,
                                       String posReferenceNumber, String transBuyerId, String transTime) {
        ResultReceiver.onReceive(SytTerminal.request("swipeCardRevoke amt=" + amt + " orderNumChannel=" + orderNumChannel + " orderNo=" + orderNo
                + " posReferenceNumber=" + posReferenceNumber + " transBuyerId=" + transBuyerId + " transTime=" + transTime));
    }

    /** 重打印 */
    public static void reprintTicket(Context ctx, String orderNo, String posReferenceNumber, String posFlowId) {
        // As with print, the answer is discarded, so reprint shows no toast and does not depend on
        // ResultReceiver.act.
        SytTerminal.request("reprintTicket orderNo=" + orderNo + " posReferenceNumber=" + posReferenceNumber + " posFlowId=" + posFlowId);
    }

    /** 签到 */
    public static void sign(Activity act) {
        // The activity is stored before the request so the answer's toast appears on this screen.
        ResultReceiver.act = act;
        ResultReceiver.onReceive(SytTerminal.request("sign"));
    }

    /** 输入激活码激活终端 */
    public static void inputauthorizeCode(Activity act) {
        ResultReceiver.act = act;
        // The activity is stored first because the request is sent later, from the dialog's
        // button.
        final EditText input = new EditText(act);
        input.setHint("请输入激活码");
        new AlertDialog.Builder(act)
                .setTitle("激活")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs when 确定 is tapped: the entered code is trimmed and sent as
                        // "activate code=…"; 取消 closes the dialog with no request.
                        ResultReceiver.onReceive(SytTerminal.request("activate code=" + input.getText().toString().trim()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
