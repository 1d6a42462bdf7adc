/*
 * Opens the member record screens from a signed-in home screen and compares their list rows with
 * what the stub server's store holds. The lists cover new members of today, card consumptions,
 * recharges and scores of this month, and WeChat card totals per member. Paging is checked through
 * PullToRefreshLayout pulls and by counting matching entries in server.log. Expected rows are
 * built with records, total and sameDay and rendered by row and line in the screen's layout, so
 * each assert compares whole rows. The last test holds a stub reply back to check that a late
 * answer for a left filter does not replace the rows.
 */
package com.yl.shuazhanggui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yl.shuazhanggui.activity.homePage.memberInformation.IncreasedMemberActivity;
import com.yl.shuazhanggui.activity.member.rechargeConsumption.OnlineMembershipCardListActivity;
import com.yl.shuazhanggui.activity.member.rechargeConsumptionRecord.WeChatMembershipCardListActivity;
import com.yl.shuazhanggui.myView.refresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.MemberApi;
import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class MemberTest extends AppTest {

    /**
     * Manager view of new members: the first page has 10 rows. One pull up reaches all of today's
     * members and a second adds nothing, three list calls in all; a pull down reloads just the
     * first 10.
     */
    @Test
    public void newMembersOfTodayPageToTheEnd() throws Exception {
        IncreasedMemberActivity screen = open(signIn(MANAGER, PASSWORD), "新增会员", IncreasedMemberActivity.class);
        List<MemberApi.Member> today = new ArrayList<>();
        // Today's members in store order, which the rows are expected to follow.
        for (MemberApi.Member member : server.store.members) {
            if (sameDay(member.created, System.currentTimeMillis())) {
                today.add(member);
            }
        }
        ListView list = rows(screen, 10);
        assertEquals("今日新增会员：" + today.size() + "人", text(screen, R.id.increased_member));
        assertEquals(line(today.get(0)), row(list, 0));
        PullToRefreshLayout layout = (PullToRefreshLayout) screen.findViewById(R.id.refresh_view);
        pullUp(layout);
        assertEquals(today.size(), list.getCount());
        assertEquals(line(today.get(today.size() - 1)), row(list, today.size() - 1));
        pullUp(layout);
        assertEquals(today.size(), list.getCount());
        // One call for the first page and one for each pull up.
        assertEquals(3, calls("unipay/wxCardRecord"));
        pullDown(layout);
        assertEquals(10, list.getCount());
        assertEquals(line(today.get(0)), row(list, 0));
    }

    /**
     * Manager consumption records page by 20: one pull up shows all of this month's consumptions,
     * the second shows the no-more-data footer, and the resume service is called three times.
     */
    @Test
    public void cardConsumptionOfThisMonthPagesToTheEnd() throws Exception {
        OnlineMembershipCardListActivity screen = open(signIn(MANAGER, PASSWORD), "会员卡记录", OnlineMembershipCardListActivity.class);
        List<MemberApi.CardTransaction> consumed = records(false, null);
        ListView list = rows(screen, 20);
        assertEquals(line(consumed.get(0), "消费金额：" + Store.yuan(consumed.get(0).fee) + "元"), row(list, 0));
        PullToRefreshLayout layout = (PullToRefreshLayout) screen.findViewById(R.id.refresh_view);
        pullUp(layout);
        assertEquals(consumed.size(), list.getCount());
        MemberApi.CardTransaction last = consumed.get(consumed.size() - 1);
        assertEquals(line(last, "消费金额：" + Store.yuan(last.fee) + "元"), row(list, consumed.size() - 1));
        pullUp(layout);
        assertEquals("没有更多数据了", footer(layout));
        assertEquals(consumed.size(), list.getCount());
        assertEquals(3, calls("unipay/#unipay.checkstand.resume"));
    }

    /**
     * Cashier view: radio_button1 switches to recharges and integral_list to scores, each mode
     * calling its own service once and listing only this cashier's records of the month.
     */
    @Test
    public void modesSwitchTheCallAndTheRows() throws Exception {
        OnlineMembershipCardListActivity screen = open(signIn(CASHIER, PASSWORD), "会员卡记录", OnlineMembershipCardListActivity.class);
        String cashier = server.store.byUsername(CASHIER).cashier_num;
        rows(screen, records(false, cashier).size());

        screen.findViewById(R.id.radio_button1).performClick();
        List<MemberApi.CardTransaction> recharged = records(true, cashier);
        ListView list = rows(screen, recharged.size());
        assertEquals(1, calls("unipay/#unipay.checkstand.recharge"));
        assertEquals(line(recharged.get(0), "充值金额：" + Store.yuan(recharged.get(0).fee) + "元"), row(list, 0));

        screen.findViewById(R.id.integral_list).performClick();
        List<MemberApi.CardTransaction> all = records(null, cashier);
        rows(screen, all.size());
        assertEquals(1, calls("unipay/#unipay.checkstand.score"));
        // Score rows show a plus sign before the transaction's score().
        assertEquals(line(all.get(0), "积分：+" + all.get(0).score()), row(list, 0));
    }

    /**
     * WeChat card consumption lists members 20 per page, each with an all-time consumption total
     * over all cashiers.
     */
    @Test
    public void weChatCardConsumptionPagesThroughTheMembers() throws Exception {
        WeChatMembershipCardListActivity screen = open(signIn(MANAGER, PASSWORD), "微信会员卡消费记录", WeChatMembershipCardListActivity.class);
        assertEquals("消费记录", text(screen, R.id.title_text));
        ListView list = rows(screen, 20);
        MemberApi.Member first = server.store.members.get(0);
        assertEquals(first.nickname + "|会员卡号：" + first.card_num + "|累计消费：" + total(first, false, null) + "元", row(list, 0));
        PullToRefreshLayout layout = (PullToRefreshLayout) screen.findViewById(R.id.refresh_view);
        pullUp(layout);
        assertEquals(server.store.members.size(), list.getCount());
        pullUp(layout);
        assertEquals("没有更多数据了", footer(layout));
        assertEquals(3, calls("checkstand/wxMerberRecord"));
    }

    /**
     * Recharge mode lists each member the cashier has any card transaction with, and each row's
     * total counts only that cashier's recharges.
     */
    @Test
    public void weChatCardRechargeShowsTheCashiersTotals() throws Exception {
        WeChatMembershipCardListActivity screen = open(signIn(CASHIER, PASSWORD), "微信会员卡充值记录", WeChatMembershipCardListActivity.class);
        assertEquals("充值记录", text(screen, R.id.title_text));
        String cashier = server.store.byUsername(CASHIER).cashier_num;
        List<MemberApi.Member> served = new ArrayList<>();
        for (MemberApi.Member member : server.store.members) {
            for (MemberApi.CardTransaction t : server.store.cardTransactions) {
                // Members are compared by identity and added once, keeping the store's member
                // order.
                if (t.member == member && t.cashier_num.equals(cashier) && !served.contains(member)) {
                    served.add(member);
                }
            }
        }
        ListView list = rows(screen, served.size());
        MemberApi.Member first = served.get(0);
        assertEquals(first.nickname + "|会员卡号：" + first.card_num + "|累计充值：" + total(first, true, cashier) + "元", row(list, 0));
    }

    /** The row's texts joined with "|". */
    private static String row(ListView list, int position) {
        // getView with no convert view builds a fresh row, so reading it does not depend on what
        // the list currently has on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.row_title)).getText() + "|" + ((TextView) row.findViewById(R.id.row_detail)).getText()
                + "|" + ((TextView) row.findViewById(R.id.row_note)).getText();
    }

    private static String line(MemberApi.CardTransaction t, String detail) {
        // Two spaces separate nickname and card number, matching the row title the screen shows.
        return t.member.nickname + "  " + t.member.card_num + "|" + detail + "|" + time(t.time);
    }

    private static String line(MemberApi.Member member) {
        return member.nickname + "  " + member.phone + "|会员卡号：" + member.card_num + "|开卡时间：" + time(member.created);
    }

    private static String time(long time) {
        // Formats in the JVM's default time zone, the same one the screens use when run here.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /** Card transactions of this month, newest first: recharges, consumptions or (null) both, of one cashier or (null) all. */
    private List<MemberApi.CardTransaction> records(Boolean recharge, String cashier) {
        List<MemberApi.CardTransaction> list = new ArrayList<>();
        for (MemberApi.CardTransaction t : server.store.cardTransactions) {
            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(t.time);
            // Only the calendar month is compared, not the year.
            boolean thisMonth = month.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
            // recharge is a Boolean so that null can mean both kinds; when set, it is unboxed for
            // the comparison.
            if (thisMonth && (recharge == null || t.recharge == recharge)
                    && (cashier == null || cashier.equals(t.cashier_num))) {
                // Inserting at the front reverses the store's order, giving newest first when the
                // store keeps transactions oldest first.
                list.add(0, t);
            }
        }
        return list;
    }

    /** The member's card total, all time, of one cashier or (null) all. */
    private String total(MemberApi.Member member, boolean recharge, String cashier) {
        BigDecimal sum = BigDecimal.ZERO;
        for (MemberApi.CardTransaction t : server.store.cardTransactions) {
            // Not limited to this month, unlike records.
            boolean counted = t.member == member && t.recharge == recharge && (cashier == null || cashier.equals(t.cashier_num));
            sum = counted ? sum.add(t.fee) : sum;
        }
        return Store.yuan(sum);
    }

    private int calls(String path) {
        int n = 0;
        // Counts over a copy, so the loop does not walk the live log while the server may still
        // append to it.
        for (String call : new ArrayList<>(server.log)) {
            n += call.equals(path) ? 1 : 0;
        }
        return n;
    }

    private static boolean sameDay(long a, long b) {
        Calendar x = Calendar.getInstance();
        x.setTimeInMillis(a);
        Calendar y = Calendar.getInstance();
        y.setTimeInMillis(b);
        // Both calendars use the default time zone; year and day of year together identify one
        // day.
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Switching from consumptions to recharges while the consumption reply is held must leave the
     * recharge rows in place once that reply finally arrives.
     */
    @Test
    public void replyOfTheEarlierFilterIsDropped() throws Exception {
        OnlineMembershipCardListActivity screen = open(signIn(CASHIER, PASSWORD), "会员卡记录", OnlineMembershipCardListActivity.class);
        String cashier = server.store.byUsername(CASHIER).cashier_num;
        final MemberApi.CardTransaction consumed = records(false, cashier).get(0);
        rows(screen, records(false, cashier).size());
        // The consumption list asked for again is answered only after the switch to recharges.
        final CountDownLatch switched = new CountDownLatch(1);
        final CountDownLatch answered = new CountDownLatch(1);
        // Replaces the resume service with one that waits for the switch, then answers with a
        // single consumption row.
        server.service("unipay.checkstand.resume", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) throws Exception {
                // Waits at most 30 seconds, so a run that never switches still finishes.
                switched.await(30, TimeUnit.SECONDS);
                answered.countDown();
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "lists", Collections.singletonList(
                        StubServer.json("nickname", consumed.member.nickname, "card_num", consumed.member.card_num,
                                "total_fee", Store.yuan(consumed.fee), "trans_time", time(consumed.time))));
            }
        });
        // Asks for the consumption list again; its reply now blocks in the route above.
        screen.findViewById(R.id.online_membership_card_list).performClick();
        screen.findViewById(R.id.radio_button1).performClick();
        List<MemberApi.CardTransaction> recharged = records(true, cashier);
        ListView list = rows(screen, recharged.size());
        // Only after the recharge rows are shown is the consumption reply released.
        switched.countDown();
        answered.await(30, TimeUnit.SECONDS);
        // About half a second of idling lets the late reply reach the main thread and be handled
        // before the rows are checked.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(recharged.size(), list.getCount());
        assertEquals(line(recharged.get(0), "充值金额：" + Store.yuan(recharged.get(0).fee) + "元"), row(list, 0));
    }
}
