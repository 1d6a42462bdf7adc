/*
 * Stand-in for the "收银通" payment terminal SDK that the app's com.yl.shuazhanggui.syt.Syt drives
 * (the first commit shows no SDK class for it). Nothing is paid or printed: every request (preAuth,
 * preAuthDone, preAuthCancel, preAuthDoneCancel, swipeCardRefund, swipeCardRevoke, sign,
 * reprintTicket, activate, print) lands, in order, in the static list `transactions` as
 * "<name> key=value ...", and printed receipts land in `printed` as lines, QR codes as
 * "[qrcode <content>]" and barcodes as "[barcode <content>]".
 */
package standin.syt;

import java.util.List;

import standin.PrintedLines;

public class SytTerminal {

    public static final List<String> transactions = PrintedLines.newList();
    public static final List<String> printed = PrintedLines.newList();

    public static void request(String transaction) {
        transactions.add(transaction);
    }

    public static void printText(String text) {
        PrintedLines.add(printed, text);
    }

    public static void printCode(String kind, String content) {
        printed.add("[" + kind + " " + content + "]");
    }
}
