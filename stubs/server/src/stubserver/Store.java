/*
 * In-memory state of the backend stand-in: merchants, accounts and orders, seeded with one demo
 * merchant, its manager and one cashier.
 */
package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static final String MERCHANT_NUM = "888000000000001";
    public static final String MERCHANT_NAME = "示例商户";
    public static final String COMPANY_NAME = "示例公司";

    public static class Account {
        public String id;
        public String merchant_num = MERCHANT_NUM;
        public String cashier_num;
        public String username;
        public String password;
        public String refund_pwd;
        public String cashiername;
        /** 0 manager (administrator), 1 merchant, 2 cashier. */
        public int user_level;
        /** Role: "1" 店长, "0" 收银员. */
        public String mstatus;
        /** "1" normal, "0" disabled. */
        public String status = "1";
        public String is_delete = "0";
        public String is_refund_auth = "1";
        public String change_shifts_print_type = "1";
        public String custom_amount = "";
        public String refund_effective_duration = "0";
        /** Terminal settings handed out at sign-in; weixin and alipay: the channel is open ("1"). */
        public String client_type = "1";
        public String dynamic_type = "1";
        public String weixin = "1";
        public String alipay = "1";
    }

    public static class Order {
        /** Order number. */
        public String trace_num;
        /** Number of the order this one belongs to (refunds, deposit pay-outs and thaws). */
        public String parent;
        public String merchant_num;
        public String cashier_num;
        public String terminal_unique_no;
        /** 1 支付, 2 退款, 3 撤消, 4 押金冻结, 5 押金解冻, 7 押金支付, 8 押金支付退款. */
        public int orderType = 1;
        /** Channel: 1 微信, 2 支付宝, 7 刷卡. */
        public int payClient = 1;
        public String client_type = "";
        public BigDecimal total_fee = BigDecimal.ZERO;
        public BigDecimal refund_fee = BigDecimal.ZERO;
        /** 0 waiting, 2 success, 3 failed. */
        public int status;
        public String dynamic_id;
        public String subject = "";
        public String remark = "";
        public String room_num = "";
        public String token;
        public long time = System.currentTimeMillis();
        /** Queries still answered PAYING before the order is settled. */
        public int pending;
        /** Card deposit freezes: the terminal's authorization code and its reply (JSON text). */
        public String pos_authorize_code = "";
        public String pos_freeze_txt = "";

        public String transTime() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** The websocket print notices (NotifyApi). */
    public NotifyApi notify;
    /** Members, newest first, and their card transactions (seeded by MemberApi). */
    public final List<MemberApi.Member> members = new ArrayList<>();
    public final List<MemberApi.CardTransaction> cardTransactions = new ArrayList<>();
    /** Charge-account records (AppApi Accounting addAccounting), oldest first. */
    public final List<Map<String, Object>> accountings = new ArrayList<>();
    /** Short links handed out (code → long URL) and the text messages that would be sent, in order. */
    public final Map<String, String> shortLinks = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private long sequence = 0;
    private int accountSequence = 0;

    public Store() {
        Account manager = new Account();
        manager.username = "13800000000";
        manager.password = "123456";
        manager.refund_pwd = "111111";
        manager.cashiername = "店长";
        manager.user_level = 0;
        manager.mstatus = "1";
        add(manager);
        Account cashier = new Account();
        cashier.username = "13900000000";
        cashier.password = "123456";
        cashier.refund_pwd = "222222";
        cashier.cashiername = "收银员小王";
        cashier.user_level = 2;
        cashier.mstatus = "0";
        add(cashier);
    }

    public synchronized Account add(Account account) {
        accountSequence++;
        account.id = String.valueOf(accountSequence);
        account.cashier_num = account.merchant_num + String.format("%03d", accountSequence);
        accounts.put(account.id, account);
        return account;
    }

    public synchronized Account byUsername(String username) {
        for (Account account : accounts.values()) {
            if (account.username.equals(username) && "0".equals(account.is_delete)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account byCashierNum(String cashierNum) {
        for (Account account : accounts.values()) {
            if (account.cashier_num.equals(cashierNum)) {
                return account;
            }
        }
        return null;
    }

    /** A new order number: date, time and a sequence, 20 digits. */
    public synchronized String newOrderNum() {
        sequence++;
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", sequence);
    }

    public synchronized Order addOrder(Order order) {
        if (order.trace_num == null) {
            order.trace_num = newOrderNum();
        }
        orders.put(order.trace_num, order);
        return order;
    }

    public synchronized Order order(String traceNum) {
        return traceNum == null ? null : orders.get(traceNum);
    }

    /** Orders whose parent is the given one, oldest first. */
    public synchronized List<Order> children(String traceNum) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (traceNum.equals(order.parent)) {
                list.add(order);
            }
        }
        return list;
    }

    /** Called when a customer pays the merchant's own collection code. */
    public void selfServicePaid(Order order) {
        notify.push(order);
    }

    /** A money string as the app sends it ("12.5", "0.01"), or zero. */
    public static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** Money with two decimals. */
    public static String yuan(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
