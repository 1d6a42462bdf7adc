/*
 * Backend stand-in: bills. checkstand/unipayRecords (and unipay/unipayRecords of debug builds):
 * the paid orders of a merchant, a cashier or a self-service channel in a time window, with their
 * totals, paged; checkstand/v3/orderdaylist: a cashier's totals per channel for a window, the
 * merchant's self-service totals and the printable slips (a summary, then the orders ten a slip);
 * AppApi Accounting addAccounting: stores a charge-account record.
 *
 * Counted orders are the paid payments (no parent order); their amount is the paid amount less
 * refunds. Self-service orders are those of the cashiers autowx, autoali and autojd.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BillApi {

    public static void register(final StubServer server) {
        final Store store = server.store;

        StubServer.Route records = new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                List<Store.Order> orders;
                try {
                    orders = paid(store, call.value("merchant_num"), call.value("cashier_num"), time(call.value("start_date"), false), time(call.value("end_date"), true));
                } catch (ParseException e) {
                    return PaymentApi.fail("时间格式错误");
                }
                BigDecimal total = BigDecimal.ZERO;
                BigDecimal refund = BigDecimal.ZERO;
                for (Store.Order order : orders) {
                    total = total.add(order.total_fee);
                    refund = refund.add(order.refund_fee);
                }
                int size = number(call.value("page_size"), 20);
                int from = (number(call.value("page"), 1) - 1) * size;
                List<Map<String, Object>> lists = new ArrayList<>();
                for (int i = Math.max(from, 0); i < Math.min(from + size, orders.size()); i++) {
                    Store.Order order = orders.get(i);
                    lists.add(StubServer.json("trace_num", order.trace_num, "total_fee", Store.yuan(order.total_fee),
                            "refund_fee", Store.yuan(order.refund_fee), "trans_begin", order.transTime(),
                            "trans_time", order.transTime(), "cashier_num", order.cashier_num,
                            "trans_subject", order.subject, "trans_type", order.dynamic_id != null ? "S1" : "S4"));
                }
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "查询成功",
                        "total_amount", total.doubleValue(), "refund_amount", refund.doubleValue(),
                        "income_amount", total.subtract(refund).doubleValue(), "record_count", orders.size(), "lists", lists);
            }
        };
        server.route("checkstand/unipayRecords", records);
        server.route("unipay/unipayRecords", records);

        server.route("checkstand/v3/orderdaylist", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                String merchant = call.value("merchantNum");
                List<Store.Order> own;
                List<Store.Order> all;
                long from;
                long to;
                try {
                    from = time(call.value("startDate"), false);
                    to = time(call.value("endDate"), true);
                    own = paid(store, merchant, call.value("cashierNum"), from, to);
                    all = paid(store, merchant, "all", from, to);
                } catch (ParseException e) {
                    return StubServer.json("resultCode", "FAIL", "resultMsg", "时间格式错误");
                }
                Map<String, List<Store.Order>> channels = new TreeMap<>();
                for (Store.Order order : own) {
                    group(channels, String.valueOf(order.payClient), order);
                }
                Map<String, List<Store.Order>> wallets = new TreeMap<>();
                for (Store.Order order : all) {
                    if (order.cashier_num.startsWith("auto")) {
                        group(wallets, order.cashier_num.equals("autowx") ? "wx" : order.cashier_num.equals("autoali") ? "alipay" : "jd", order);
                    }
                }
                Store.Account cashier = store.byCashierNum(call.value("cashierNum"));
                StringBuilder summary = new StringBuilder("          日结单\n商户名称：" + Store.MERCHANT_NAME
                        + "\n收银员：" + (cashier == null ? call.value("cashierNum") : cashier.cashiername)
                        + "\n开始时间：" + call.value("startDate") + "\n结束时间：" + call.value("endDate") + "\n--------------------\n");
                List<Object> modules = new ArrayList<>();
                modules.add(module("payclient", channels, summary));
                modules.add(module("paySelf", wallets, summary));
                summary.append("合计：").append(Store.yuan(net(own))).append("元 ").append(own.size()).append("笔\n--------------------\n");
                List<Object> slips = new ArrayList<>();
                slips.add(StubServer.json("printstr", summary.toString()));
                int pages = (own.size() + 9) / 10;
                for (int page = 0; page < pages; page++) {
                    StringBuilder slip = new StringBuilder("交易明细（" + (page + 1) + "/" + pages + "）\n");
                    for (Store.Order order : own.subList(page * 10, Math.min(page * 10 + 10, own.size()))) {
                        slip.append(order.transTime()).append("  ").append(PaymentApi.CHANNELS[order.payClient]).append("\n")
                                .append(order.trace_num).append("  ").append(Store.yuan(order.total_fee.subtract(order.refund_fee))).append("元\n");
                    }
                    slips.add(StubServer.json("printstr", slip.toString()));
                }
                // The cashier's membership-card takings of the window.
                BigDecimal memberPay = BigDecimal.ZERO;
                BigDecimal memberRecharge = BigDecimal.ZERO;
                int score = 0;
                for (MemberApi.CardTransaction t : store.cardTransactions) {
                    if (t.cashier_num.equals(call.value("cashierNum")) && t.member.merchant_num.equals(merchant) && t.time >= from && t.time <= to) {
                        if (t.recharge) {
                            memberRecharge = memberRecharge.add(t.fee);
                        } else {
                            memberPay = memberPay.add(t.fee);
                        }
                        score += t.score();
                    }
                }
                return StubServer.json("resultCode", "SUCCESS", "resultMsg", "查询成功",
                        "resultData", StubServer.json("module", modules, "orderPrint", slips, "memberInfo", StubServer.json(
                                "memberpay", Store.yuan(memberPay), "memberRecharge", Store.yuan(memberRecharge), "score", String.valueOf(score))));
            }
        });

        server.route("index.php?g=AppApi&m=Accounting&a=addAccounting", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                List<Map<String, String>> entries;
                try {
                    entries = new Gson().fromJson(call.value("parameter"), new TypeToken<List<Map<String, String>>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    entries = null;
                }
                if (entries == null || entries.isEmpty()) {
                    return PaymentApi.fail("请输入金额");
                }
                for (Map<String, String> entry : entries) {
                    if (Store.money(entry.get("money")).signum() <= 0) {
                        return PaymentApi.fail("金额错误");
                    }
                }
                synchronized (store) {
                    store.accountings.add(StubServer.json("merchant_num", call.value("merchant_num"), "money_type", call.value("money_type"),
                            "remark", call.value("remark"), "entries", entries));
                }
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "保存成功");
            }
        });
    }

    /** Paid payments of the merchant and cashier ("" or "all" for any) in the window, newest first. */
    static List<Store.Order> paid(Store store, String merchant, String cashier, long from, long to) {
        List<Store.Order> list = new ArrayList<>();
        synchronized (store) {
            for (Store.Order order : store.orders.values()) {
                if (order.parent == null && order.orderType == 1 && order.status == 2 && matches(merchant, order.merchant_num)
                        && matches(cashier, order.cashier_num) && order.time >= from && order.time <= to) {
                    list.add(0, order);
                }
            }
        }
        return list;
    }

    static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals("all") || filter.equals(value);
    }

    /** A time as the app sends it; a bare date (yyyy-MM-dd) stands for the whole day. */
    static long time(String text, boolean end) throws ParseException {
        if (text.length() == 10) {
            long day = new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
            return end ? day + 86400000L - 1 : day;
        }
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        return end ? time + 999 : time;
    }

    static int number(String text, int otherwise) {
        return text.isEmpty() ? otherwise : Integer.parseInt(text);
    }

    static BigDecimal net(List<Store.Order> orders) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Store.Order order : orders) {
            sum = sum.add(order.total_fee).subtract(order.refund_fee);
        }
        return sum;
    }

    static void group(Map<String, List<Store.Order>> groups, String key, Store.Order order) {
        if (!groups.containsKey(key)) {
            groups.put(key, new ArrayList<Store.Order>());
        }
        groups.get(key).add(order);
    }

    /** A daily-listing module of the groups (payclient codes or self-service wallets); adds a summary line per group. */
    static Map<String, Object> module(String modeCode, Map<String, List<Store.Order>> groups, StringBuilder summary) {
        boolean self = modeCode.equals("paySelf");
        List<Map<String, Object>> rows = new ArrayList<>();
        BigDecimal money = BigDecimal.ZERO;
        int count = 0;
        for (Map.Entry<String, List<Store.Order>> group : groups.entrySet()) {
            BigDecimal sum = net(group.getValue());
            rows.add(StubServer.json(self ? "paySelf" : "payclient", group.getKey(), "money", Store.yuan(sum), "count", group.getValue().size()));
            String label = self ? PaymentApi.CHANNELS[group.getValue().get(0).payClient] + "自助" : PaymentApi.CHANNELS[Integer.parseInt(group.getKey())];
            summary.append(label).append("：").append(Store.yuan(sum)).append("元 ").append(group.getValue().size()).append("笔\n");
            money = money.add(sum);
            count += group.getValue().size();
        }
        return StubServer.json("modeCode", modeCode, "money", Store.yuan(money), "count", String.valueOf(count), "detaillist", rows);
    }
}
