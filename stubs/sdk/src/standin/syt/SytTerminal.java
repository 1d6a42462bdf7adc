/*
 * Stand-in for the "收银通" payment terminal SDK that the app's com.yl.shuazhanggui.syt.Syt drives
 * (no vendor SDK class is known for it). Nothing is paid or printed: every request (preAuth,
 * preAuthDone, preAuthCancel, preAuthDoneCancel, swipeCardRefund, swipeCardRevoke, sign,
 * reprintTicket, activate, print) lands, in order, in the static list `transactions` as
 * "<name> key=value ...", and printed receipts land in `printed` as lines, QR codes as
 * "[qrcode <content>]" and barcodes as "[barcode <content>]".
 * Each request is answered with a text computed from it: a request whose "amt=" is 0 or less
 * gets "交易失败：金额无效", otherwise "签到成功" or "交易成功". An activation code is the vendor's
 * licence check, which the stand-in cannot pass: every "activate" gets "激活失败：激活码无效".
 */
package standin.syt;

import java.util.List;

import standin.PrintedLines;

public class SytTerminal {

    public static final List<String> transactions = PrintedLines.newList();
    public static final List<String> printed = PrintedLines.newList();

    public static String request(String transaction) {
        transactions.add(transaction);
        if (transaction.matches(".*\\bamt=(0|-\\d+)( .*)?")) {
            return "交易失败：金额无效";
        }
        if (transaction.startsWith("sign")) {
            return "签到成功";
        }
        if (transaction.startsWith("activate")) {
            return "激活失败：激活码无效";
        }
        return "交易成功";
    }

    public static void printText(String text) {
        PrintedLines.add(printed, text);
    }

    public static void printCode(String kind, String content) {
        printed.add("[" + kind + " " + content + "]");
    }
}
