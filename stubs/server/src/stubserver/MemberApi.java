/*
 * Backend stand-in: members and their membership cards. The new members of unipay/wxCardRecord,
 * the card consumption, recharge and points records of the gateway services
 * unipay.checkstand.resume, .recharge and .score, and the members' WeChat card totals of
 * checkstand/wxMerberRecord, all answered from Store.members and Store.cardTransactions and paged.
 * Nothing in the app creates members, so the demo merchant's members and card transactions are
 * seeded here, dated from the server's start: some members joined today, the others on earlier
 * days; most transactions fall in this month so far, a few in the month before.
 * Rules: "merchant_num" "all" means every merchant; a cashier (user level 2) sees only the
 * transactions he took, any other account the whole merchant's; a date range covers whole days,
 * from the start date's day to the end date's day; a card transaction earns one point per whole yuan.
 */
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MemberApi {

    public static class Member {
        public String merchant_num;
        public String card_num;
        public String nickname;
        public String phone;
        public long created;
    }

    public static class CardTransaction {
        public Member member;
        public String cashier_num;
        public boolean recharge;
        public BigDecimal fee;
        public long time;

        public int score() {
            return fee.intValue();
        }
    }

    private static final long DAY = 24L * 3600 * 1000;

    public static void register(final StubServer server) {
        final Store store = server.store;
        seed(store);

        server.route("unipay/wxCardRecord", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                long today = startOfDay(System.currentTimeMillis());
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Member member : store.members) {
                    if (ofMerchant(member, call.value("merchant_num")) && member.created >= today && member.created < today + DAY) {
                        rows.add(StubServer.json("nickname", member.nickname, "phone", member.phone,
                                "card_num", member.card_num, "create_time", format(member.created)));
                    }
                }
                return StubServer.json("result_code", "SUCCESS", "result_msg", "查询成功",
                        "recordcount", rows.size(), "lists", page(rows, call));
            }
        });

        for (final String kind : new String[]{"resume", "recharge", "score"}) {
            server.service("unipay.checkstand." + kind, new StubServer.Route() {
                @Override
                public Object handle(StubServer.Call call) {
                    long from = day(call.value("start_date"), Long.MIN_VALUE);
                    long to = day(call.value("end_date"), Long.MAX_VALUE - DAY) + DAY;
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (CardTransaction t : transactions(store, call)) {
                        if (t.time >= from && t.time < to && (kind.equals("score") || t.recharge == kind.equals("recharge"))) {
                            rows.add(StubServer.json("nickname", t.member.nickname, "card_num", t.member.card_num,
                                    "total_fee", Store.yuan(t.fee), "score", t.score(), "trans_time", format(t.time)));
                        }
                    }
                    return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "查询成功",
                            "lists", page(rows, call));
                }
            });
        }

        server.route("checkstand/wxMerberRecord", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                List<CardTransaction> seen = transactions(store, call);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Member member : store.members) {
                    BigDecimal consumed = BigDecimal.ZERO;
                    BigDecimal recharged = BigDecimal.ZERO;
                    boolean any = false;
                    for (CardTransaction t : seen) {
                        if (t.member == member) {
                            any = true;
                            if (t.recharge) {
                                recharged = recharged.add(t.fee);
                            } else {
                                consumed = consumed.add(t.fee);
                            }
                        }
                    }
                    if (any) {
                        rows.add(StubServer.json("nickname", member.nickname, "card_num", member.card_num,
                                "consume_fee", Store.yuan(consumed), "recharge_fee", Store.yuan(recharged)));
                    }
                }
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "查询成功",
                        "lists", page(rows, call));
            }
        });
    }

    /** The card transactions the calling merchant and cashier may see, newest first. */
    static List<CardTransaction> transactions(Store store, StubServer.Call call) {
        Store.Account account = store.byCashierNum(call.value("cashier_num"));
        boolean ownOnly = account != null && account.user_level == 2;
        List<CardTransaction> list = new ArrayList<>();
        for (CardTransaction t : store.cardTransactions) {
            if (ofMerchant(t.member, call.value("merchant_num")) && (!ownOnly || t.cashier_num.equals(account.cashier_num))) {
                list.add(t);
            }
        }
        Collections.sort(list, new Comparator<CardTransaction>() {
            @Override
            public int compare(CardTransaction a, CardTransaction b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    static boolean ofMerchant(Member member, String merchantNum) {
        return merchantNum.equals("all") || merchantNum.equals(member.merchant_num);
    }

    /** Rows of the 1-based "page" of "page_size" rows. */
    static <T> List<T> page(List<T> rows, StubServer.Call call) {
        int size = Integer.parseInt(call.value("page_size"));
        int from = Math.min(rows.size(), (Integer.parseInt(call.value("page")) - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** Start of the day of a date parameter (its first ten characters, yyyy-MM-dd), or the default. */
    static long day(String text, long otherwise) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text.substring(0, 10)).getTime();
        } catch (Exception e) {
            return otherwise;
        }
    }

    static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * 30 members, newest first: 13 joined today, the others one day apart before today. 33 card
     * transactions in this month so far (every fourth a recharge, the cashiers taking turns) and 4
     * consumptions in the month before.
     */
    static void seed(Store store) {
        String[] surnames = {"张", "王", "李", "赵", "刘", "陈", "杨", "黄", "周", "吴"};
        String[] names = {"小明", "小红", "小刚"};
        long now = System.currentTimeMillis();
        long today = startOfDay(now);
        for (int k = 0; k < 30; k++) {
            Member member = new Member();
            member.merchant_num = Store.MERCHANT_NUM;
            member.card_num = String.format("8800%08d", k + 1);
            member.nickname = surnames[k % 10] + names[k / 10];
            member.phone = String.format("1370000%04d", k + 1);
            member.created = k < 13 ? today + (now - today) * (13 - k) / 14 : today - (k - 12) * DAY + 9 * 3600 * 1000;
            store.members.add(member);
        }
        List<String> cashiers = new ArrayList<>();
        for (Store.Account account : store.accounts.values()) {
            if (account.merchant_num.equals(Store.MERCHANT_NUM)) {
                cashiers.add(account.cashier_num);
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        long month = calendar.getTimeInMillis();
        for (int i = 0; i < 4; i++) {
            CardTransaction t = transaction(store, i, cashiers.get(0), false, new BigDecimal("20"));
            t.time = month - (i + 1) * DAY + 10 * 3600 * 1000;
        }
        for (int i = 0; i < 33; i++) {
            boolean recharge = i % 4 == 3;
            BigDecimal fee = recharge ? new BigDecimal(100 + 50 * (i % 3)) : new BigDecimal("12.50").add(new BigDecimal(3 * i));
            CardTransaction t = transaction(store, i, cashiers.get(i % cashiers.size()), recharge, fee);
            t.time = month + (now - month) * (i + 1) / 34;
        }
    }

    private static CardTransaction transaction(Store store, int i, String cashierNum, boolean recharge, BigDecimal fee) {
        CardTransaction t = new CardTransaction();
        t.member = store.members.get(i % store.members.size());
        t.cashier_num = cashierNum;
        t.recharge = recharge;
        t.fee = fee;
        store.cardTransactions.add(t);
        return t;
    }
}
