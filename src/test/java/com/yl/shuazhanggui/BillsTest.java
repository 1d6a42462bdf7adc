/*
 * Robolectric tests of the bills screens against the StubServer backend. Each test seeds payments
 * through AppTest.pay (a cashier's till) or selfPay (a customer paying the merchant's code), signs
 * in, and opens a screen from the home entries. It then checks totals, list rows, paging, or the
 * text the BluetoothPrinter receives. Printing tests connect the printer before opening screens,
 * because AppTest clears WorkService's print thread before each test. Charge-account tests check
 * what the server stored, or that it received nothing.
 */
package com.yl.shuazhanggui;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yl.shuazhanggui.activity.MainActivity;
import com.yl.shuazhanggui.activity.bills.PrintAllBillingDetailsActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.chargeAccount.RememberAActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.dailyListing.DailyListingActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.selfHelpPayListing.SelfHelpPayActivity;
import com.yl.shuazhanggui.activity.bills.functionalSupport.selfHelpPayListing.SelfHelpPayDetailsActivity;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bills: billing details, daily listing, self-service records and the charge account. */
public class BillsTest extends AppTest {

    /**
     * Payment codes the server books under WeChat and under Alipay, as the daily listing's
     * per-channel totals show.
     */
    private static final String WECHAT_CODE = "130000000000000001";
    private static final String ALIPAY_CODE = "280000000000000001";

    @Test
    public void billingDetailsCountTheDaysPaymentsLoadMoreAtTheBottomAndPrint() throws Exception {
        // Twenty till payments of 1.00 plus one self-service payment of 5 make 21 transactions
        // totalling 25.00; the list first shows 20, so the 21st row appears only after loading
        // more.
        for (int i = 0; i < 20; i++) {
            pay(CASHIER, "1.00", WECHAT_CODE);
        }
        selfPay("wx", "5");
        BluetoothPrinter printer = BluetoothPrinter.connect();
        MainActivity main = signIn(MANAGER, PASSWORD);
        // Choice 0 is all cashiers, so the self-service payment is counted too.
        PrintAllBillingDetailsActivity bills = bills(main, 0);
        waitFor(shows(bills, R.id.number_transactions, "21"));
        assertEquals("25.00元", text(bills, R.id.transaction_amount));
        assertEquals("所有收银员", text(bills, R.id.cashiers));
        ListView list = (ListView) bills.findViewById(R.id.content_view);
        assertEquals(20, list.getAdapter().getCount());

        ScrollView scrollView = (ScrollView) bills.findViewById(R.id.scrollView);
        // Scrolls to the bottom so the following drag counts as pulling past the end of the
        // content.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        // a drag at the bottom: the ScrollView takes the gesture from the list and sees the moves
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        // The upward moves from y 200 to 100 and then 90 form the drag; rows(bills, 21) then waits
        // until the next page is appended.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 90, 0));
        rows(bills, 21);

        // tap() ages the last allowed click by a second so ClickIntervalUtils lets this one
        // through.
        tap(bills.findViewById(R.id.print_list));
        // The summary slip prints the amount as 25.0 while the screen shows 25.00, so each format
        // is checked where it appears.
        assertTrue(printer.printed("交易笔数：21").contains("交易金额：25.0元"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Confirming the prompt prints the detail list, which must reach item 10 under its
        // heading.
        prompt.findViewById(R.id.confirm).performClick();
        assertTrue(printer.printed("10.订单编号：").contains("      交易明细清单"));
        // Waits for a showing dialog other than the first prompt, then cancels it; afterwards the
        // latest dialog is no longer shown.
        waitFor(newDialog(prompt));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Choice 2 is the WeChat self-service line, which counts only the one selfPay("wx")
        // payment.
        PrintAllBillingDetailsActivity wechat = bills(main, 2);
        waitFor(shows(wechat, R.id.number_transactions, "1"));
        assertEquals("微信自助支付", text(wechat, R.id.cashiers));
    }

    /** Taps 账单明细 and picks a line of the manager's choice: all cashiers, or the Alipay, WeChat or UnionPay self-service. */
    private static PrintAllBillingDetailsActivity bills(MainActivity main, int choice) throws Exception {
        LoginTest.entry(main, "账单明细").performClick();
        // clickOnItem picks a line by its index in the order the method comment gives.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        return next(main, PrintAllBillingDetailsActivity.class);
    }

    @Test
    public void billingFilterRangeReachesTheRequest() throws Exception {
        // One payment, so an unfiltered count of 1 proves the list loaded before the filter is
        // applied.
        pay(MANAGER, "1.00", WECHAT_CODE);
        PrintAllBillingDetailsActivity bills = bills(signIn(MANAGER, PASSWORD), 0);
        waitFor(shows(bills, R.id.number_transactions, "1"));
        bills.findViewById(R.id.screening).performClick();
        idle(0);
        ((EditText) bills.findViewById(R.id.screening_start)).setText("2000-01-01 00:00:00");
        ((EditText) bills.findViewById(R.id.screening_end)).setText("2000-01-01 23:59:59");
        // A range in 2000 excludes today's payment, so a count of 0 and 0.00元 show the range
        // reached the request.
        bills.findViewById(R.id.screening_determine).performClick();
        waitFor(shows(bills, R.id.number_transactions, "0"));
        assertEquals("0.00元", text(bills, R.id.transaction_amount));
        assertEquals(0, ((ListView) bills.findViewById(R.id.content_view)).getAdapter().getCount());
    }

    @Test
    public void dailyListingTotalsTheCashiersChannelsAndPrintsTheSlipsOneAfterAnother() throws Exception {
        // Cashier totals: 10 × 1.00 WeChat + 2.50 Alipay = 12.50 in 11 payments; the manager's
        // 9.00 is left out, and the self-service 5 appears only under wx_autopay.
        for (int i = 0; i < 10; i++) {
            pay(CASHIER, "1.00", WECHAT_CODE);
        }
        pay(CASHIER, "2.50", ALIPAY_CODE);
        pay(MANAGER, "9.00", WECHAT_CODE);
        selfPay("wx", "5");
        BluetoothPrinter printer = BluetoothPrinter.connect();
        // Signed in as the cashier, so the listing covers that cashier's payments.
        DailyListingActivity daily = open(signIn(CASHIER, PASSWORD), "日结", DailyListingActivity.class);
        waitFor(shows(daily, R.id.cumulative, "12.50"));
        assertEquals("11（笔）", text(daily, R.id.accumulative_transaction_number));
        assertEquals("10.00", text(daily, R.id.wechat));
        assertEquals("10（笔）", text(daily, R.id.wechat_transaction_number));
        assertEquals("2.50", text(daily, R.id.pay_treasure));
        assertEquals("5.00", text(daily, R.id.wx_autopay));

        tap(daily.findViewById(R.id.print_list));
        assertTrue(printer.printed("合计：12.50元 11笔").contains("收银员：收银员小王"));
        // Checks that the confirm prompt's outer container has a background drawable.
        assertNotNull(((View) ShadowDialog.getLatestDialog().findViewById(R.id.confirm).getParent().getParent()).getBackground());
        // Each confirm prints the next detail slip; 11 payments give two slips, 1/2 and 2/2, after
        // which the last dialog is no longer shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        printer.printed("交易明细（1/2）");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        printer.printed("交易明细（2/2）");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selfServiceRecordsOpenTheDetailsWhichPrintAMerchantCopy() throws Exception {
        // One WeChat and one Alipay self-payment; each tab of the records screen lists one
        // channel, so each holds a single row.
        selfPay("wx", "5");
        selfPay("alipay", "3");
        BluetoothPrinter printer = BluetoothPrinter.connect();
        SelfHelpPayActivity records = open(signIn(CASHIER, PASSWORD), "自助收款记录", SelfHelpPayActivity.class);
        ListView list = rows(records, 1);
        assertTrue(row(list, 0).startsWith("交易总额：5.00元"));
        // radio_button1 switches to the Alipay records, whose row shows 3.00.
        records.findViewById(R.id.radio_button1).performClick();
        rows(records, 1);
        assertTrue(row(list, 0).contains("金额：3.00元"));

        // The row view is built for position 0 and clicked, which starts the details screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SelfHelpPayDetailsActivity details = next(records, SelfHelpPayDetailsActivity.class);
        assertEquals("3.00", text(details, R.id.paid_in_amount));
        assertEquals("支付宝支付", text(details, R.id.terms_of_payment));
        assertEquals("支付宝自助支付", text(details, R.id.cashier));
        tap(details.findViewById(R.id.print_the_order));
        // The merchant copy names the Alipay self-service as operator, with the transaction type
        // on the very next line.
        String receipt = printer.printed("实收金额(元):3.00");
        assertTrue(receipt.contains("操作员:支付宝自助支付\n交易类型:扫码支付"));
    }

    @Test
    public void selfServiceLoadMoreStopsAtTheLastPage() throws Exception {
        // Eleven payments: the first page shows 10, one pull up adds the 11th, and a second pull
        // finds nothing more.
        for (int i = 0; i < 11; i++) {
            selfPay("wx", "1");
        }
        SelfHelpPayActivity records = open(signIn(CASHIER, PASSWORD), "自助收款记录", SelfHelpPayActivity.class);
        ListView list = rows(records, 10);
        PullToRefreshLayout refresh = (PullToRefreshLayout) records.findViewById(R.id.refresh_view);
        pullUp(refresh);
        assertEquals(11, list.getAdapter().getCount());
        pullUp(refresh);
        // The footer text and an unchanged count of 11 show the last page was reached.
        assertEquals("没有更多数据了", footer(refresh));
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void chargeAccountSavesOneRecord() throws Exception {
        RememberAActivity remember = open(signIn(CASHIER, PASSWORD), "记账", RememberAActivity.class);
        ((EditText) remember.findViewById(R.id.edit_cash_collection)).setText("12.5");
        ((EditText) remember.findViewById(R.id.edit_alipay_transfer)).setText("8");
        ((EditText) remember.findViewById(R.id.edit_remark)).setText("午市");
        tap(remember.findViewById(R.id.preservation));
        waitFinishing(remember);
        // Cash 12.5 is stored under category 1 and the Alipay transfer 8 under category 3, with
        // the amounts as typed.
        Map<String, Object> record = server.store.accountings.get(0);
        assertEquals(Store.MERCHANT_NUM, record.get("merchant_num"));
        assertEquals("午市", record.get("remark"));
        assertEquals("[{category_id=1, money=12.5}, {category_id=3, money=8}]", record.get("entries").toString());
    }

    @Test
    public void chargeAccountRefusesAnOverLongAmountAndNoAmount() throws Exception {
        RememberAActivity remember = open(signIn(CASHIER, PASSWORD), "记账", RememberAActivity.class);
        EditText wechat = (EditText) remember.findViewById(R.id.edit_wechat_transfer);
        // Fourteen digits exceed the allowed length, and 金额超限！ is shown before anything is sent.
        wechat.setText("12345678901234");
        tap(remember.findViewById(R.id.preservation));
        assertEquals("金额超限！", ShadowToast.getTextOfLatestToast());
        wechat.setText(" ");
        tap(remember.findViewById(R.id.preservation));
        // Runs pending main-looper work before the latest toast is read.
        idle(0);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the server log holds no addAccounting request, so neither
        // attempt reached the backend.
        assertFalse(remember.isFinishing());
        assertFalse(server.log.contains("index.php?g=AppApi&m=Accounting&a=addAccounting"));
    }

    /**
     * Runs main-looper tasks due within millis on the Robolectric clock; 0 runs only those already
     * due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Callable<Boolean> newDialog(final Dialog old) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog is compared by identity, and a new one counts only once it is also
                // showing.
                return ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing();
            }
        };
    }

    private static String row(ListView list, int position) {
        // Each row's adapter view is a single TextView; passing a null convertView builds a fresh
        // view for the position.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }
}
