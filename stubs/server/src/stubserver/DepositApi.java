/*
 * Backend stand-in: deposits (pre-authorization). Freezing by the customer's payment code
 * (Alipay.Fund.Auth.OrderFreeze) and its query (OperationQuery), paying out part of a deposit
 * (FreezeToPay) and releasing the rest (OrderUnfreeze), the order numbers of card and remote
 * transactions (unipay/preCreateOrder, every variant, including the card refund), the card
 * terminal's report (unipay/synchronorder2), the list of deposits still frozen (unipay/AuthOrders),
 * the deposit records (unipay/synorders), the short link (short/init) and text message
 * (checkstand/v3/sendBatchSms) of a remote request, which are recorded in Store.shortLinks and
 * Store.messages instead of being sent, and the customer's authorization page its link opens
 * (ui/web/alipay-auth).
 *
 * A deposit is a Store order of type 4; a pay-out is a sub-order of type 7 and a release one of
 * type 5, both with the deposit as parent; what is still frozen is the deposit's amount less its
 * settled sub-orders. The rule that stands for the payment network is PaymentApi's: a payment code
 * is 18 digits starting with 10–15 (WeChat) or 25–30 (Alipay); a valid code ending in 9 answers
 * PAYING and is frozen on the next query, any other is frozen at once. Card and remote
 * transactions wait (status 0) until the card terminal reports them (synchronorder2) or the
 * customer authorizes (stub/customer/pay with the trace_num, or opening the link); a card refund's
 * sub-order waits.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DepositApi {

    public static void register(final StubServer server) {
        final Store store = server.store;

        server.service("Alipay.Fund.Auth.OrderFreeze", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                String code = call.value("dynamic_id");
                BigDecimal fee = Store.money(call.value("total_fee"));
                int channel = PaymentApi.channel(code);
                if (fee.signum() <= 0) {
                    return PaymentApi.fail("金额错误");
                }
                if (channel == 0) {
                    return PaymentApi.fail("付款码无效，请重新扫码");
                }
                Store.Order order = PaymentApi.newOrder(call, fee);
                order.orderType = 4;
                order.payClient = channel;
                order.dynamic_id = code;
                order.room_num = call.value("room_num");
                if (code.endsWith("9")) {
                    order.pending = 1;
                    store.addOrder(order);
                    Map<String, Object> reply = reply(order, false, "等待用户输入密码");
                    reply.put("result_code", "PAYING");
                    return reply;
                }
                order.status = 2;
                store.addOrder(order);
                return reply(order, true, "预授权成功");
            }
        });

        server.service("Alipay.Fund.Auth.OperationQuery", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order order = deposit(store, call);
                if (order == null) {
                    return PaymentApi.fail("订单不存在");
                }
                synchronized (store) {
                    if (order.status == 0 && order.pending > 0 && --order.pending == 0) {
                        order.status = 2;
                    }
                }
                if (order.status == 2) {
                    return reply(order, true, "预授权成功");
                }
                Map<String, Object> reply = reply(order, false, "等待用户确认");
                reply.put("result_code", "PAYING");
                return reply;
            }
        });

        server.service("Alipay.Fund.Auth.FreezeToPay", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                return settle(store, call, 7, call.value("total_fee"), "支付");
            }
        });

        server.service("Alipay.Fund.Auth.OrderUnfreeze", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                return settle(store, call, 5, call.value("unfreeze_fee"), "解冻");
            }
        });

        // Order numbers for card and remote transactions, by trans_status and payType.
        server.route("unipay/preCreateOrder", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                BigDecimal fee = Store.money(call.value("total_fee"));
                if (fee.signum() <= 0) {
                    return PaymentApi.fail("金额错误");
                }
                String status = call.value("trans_status");
                String payType = call.value("payType");
                Store.Order order = PaymentApi.newOrder(call, fee);
                if (status.equals("0") && (payType.equals("freeze_0") || payType.equals("alipay_freeze_0") || payType.equals("wx_freeze_0"))) {
                    // A deposit by card, or one the customer authorizes from a text message.
                    order.orderType = 4;
                    order.payClient = payType.equals("freeze_0") ? 7 : payType.equals("wx_freeze_0") ? 1 : 2;
                    order.room_num = call.value("room_num");
                } else if ((status.equals("1") && payType.equals("freezepay_0")) || (status.equals("3") && payType.equals("unfreeze_0"))) {
                    // A card deposit's pay-out or release; out_transaction_id is merchant_num + trace_num.
                    String id = call.value("out_transaction_id");
                    Store.Order parent = store.order(id.startsWith(order.merchant_num) ? id.substring(order.merchant_num.length()) : id);
                    if (parent == null || parent.orderType != 4 || parent.status != 2) {
                        return PaymentApi.fail("订单不存在");
                    }
                    if (fee.compareTo(frozen(store, parent)) > 0) {
                        return PaymentApi.fail("金额超过冻结金额");
                    }
                    child(order, parent, status.equals("1") ? 7 : 5);
                } else if (status.equals("3") && payType.isEmpty()) {
                    // A card refund (of a payment, or of a deposit pay-out).
                    Store.Order parent = store.order(call.value("out_transaction_id"));
                    if (parent == null || parent.status != 2) {
                        return PaymentApi.fail("订单不存在");
                    }
                    Store.Account cashier = store.byCashierNum(order.cashier_num);
                    if (cashier == null || !cashier.refund_pwd.equals(call.value("refund_pwd"))) {
                        return PaymentApi.fail("退款密码错误");
                    }
                    if (fee.compareTo(parent.total_fee.subtract(parent.refund_fee)) > 0) {
                        return PaymentApi.fail("退款金额超过可退金额");
                    }
                    parent.refund_fee = parent.refund_fee.add(fee);
                    child(order, parent, parent.orderType == 7 ? 8 : 2);
                } else {
                    return PaymentApi.fail("不支持的交易类型");
                }
                store.addOrder(order);
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "下单成功",
                        "out_transaction_id", order.trace_num, "trace_num", order.trace_num);
            }
        });

        // The card terminal's report of a freeze (client_type 1), pay-out (2) or release (3).
        server.route("unipay/synchronorder2", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order order = store.order(call.param("out_trade_no"));
                if (order == null) {
                    return PaymentApi.fail("订单不存在");
                }
                BigDecimal fee = Store.money(call.value("consume_fee"));
                if (fee.signum() > 0) {
                    order.total_fee = fee;
                }
                if (order.orderType == 4) {
                    order.pos_authorize_code = call.value("out_transaction_id");
                    order.pos_freeze_txt = new String(Base64.getDecoder().decode(call.value("message").replaceAll("\\s", "")), StandardCharsets.UTF_8);
                }
                order.status = 2;
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "同步成功");
            }
        });

        // Deposits still holding money, newest first; room_num, or else trace_num, narrows them.
        server.route("unipay/AuthOrders", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                String room = call.value("room_num");
                String traceNum = call.value("trace_num");
                List<Object> rows = new ArrayList<>();
                for (Store.Order order : newestFirst(store)) {
                    if (order.orderType != 4 || order.status != 2 || !order.merchant_num.equals(call.value("merchant_num"))
                            || frozen(store, order).signum() <= 0
                            || (!room.isEmpty() ? !room.equals(order.room_num) : !traceNum.isEmpty() && !traceNum.equals(order.trace_num))) {
                        continue;
                    }
                    rows.add(StubServer.json("merchant_num", order.merchant_num, "trace_num", order.trace_num,
                            "total_fee", Store.yuan(order.total_fee), "refundable_amount", Store.yuan(frozen(store, order)),
                            "room_num", order.room_num, "trans_time", order.transTime(),
                            "dynamic_type", String.valueOf(order.payClient), "pos_authorize_code", order.pos_authorize_code,
                            "pos_freeze_txt", order.pos_freeze_txt));
                }
                List<Object> page = page(rows, call.value("page"), call.value("size"));
                return StubServer.json("is_success", true, "result_code", "SUCCESS",
                        "result_msg", rows.isEmpty() ? "暂无押金订单" : "查询成功", "orders", page);
            }
        });

        // Settled freezes, pay-outs and releases between start_time and end_time, newest first.
        server.route("unipay/synorders", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                List<Object> rows = new ArrayList<>();
                for (Store.Order order : newestFirst(store)) {
                    String time = order.transTime();
                    if ((order.orderType == 4 || order.orderType == 5 || order.orderType == 7) && order.status == 2
                            && order.merchant_num.equals(call.value("merchant_num"))
                            && time.compareTo(call.value("start_time")) >= 0 && time.compareTo(call.value("end_time")) <= 0) {
                        rows.add(StubServer.json("trace_num", order.trace_num,
                                "trans_type", PaymentApi.CHANNELS[order.payClient] + PaymentApi.TITLES[order.orderType],
                                "total_fee", Store.yuan(order.total_fee), "trans_time", time, "room_num", order.room_num));
                    }
                }
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "查询成功",
                        "items", page(rows, call.value("page"), call.value("page_size")));
            }
        });

        // The short link of a remote request: its code is the start of the long URL's MD5.
        server.route("short/init", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) throws Exception {
                String longUrl = call.value("longUrl");
                String md5 = md5(longUrl);
                if (longUrl.isEmpty() || !md5.equals(call.value("size"))) {
                    return PaymentApi.fail("生成短链接失败");
                }
                store.shortLinks.put(md5.substring(0, 8), longUrl);
                return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", md5.substring(0, 8));
            }
        });

        // The text message carrying a short link's code; recorded, not sent.
        server.route("checkstand/v3/sendBatchSms", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                String longUrl = store.shortLinks.get(call.value("code"));
                if (longUrl == null) {
                    return StubServer.json("code", "FAIL", "message", "短链接不存在");
                }
                if (call.value("phone").isEmpty()) {
                    return StubServer.json("code", "FAIL", "message", "手机号不能为空");
                }
                Map<String, String> message = new LinkedHashMap<>();
                message.put("phone", call.value("phone"));
                message.put("code", call.value("code"));
                message.put("TemplateCode", call.value("TemplateCode"));
                message.put("url", longUrl);
                store.messages.add(message);
                return StubServer.json("code", "OK", "message", "OK");
            }
        });

        // The customer's authorization page behind a remote request's link. A link with money, room
        // and phone (远程押金) first gets an Alipay deposit waiting, as unipay/preCreateOrder makes
        // one; a link with trace_num names its deposit. Opening it freezes the deposit as
        // stub/customer/pay does, and the page's heading tells the outcome.
        server.route("ui/web/alipay-auth", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) throws Exception {
                if (call.param("trace_num") == null) {
                    call.params.put("total_fee", call.value("money"));
                    call.params.put("room_num", call.value("room"));
                    call.params.put("trans_status", "0");
                    call.params.put("payType", "alipay_freeze_0");
                    Map<?, ?> order = (Map<?, ?>) server.call("unipay/preCreateOrder", call);
                    if (order.get("trace_num") == null) {
                        return StubServer.page((String) order.get("result_msg"));
                    }
                    call.params.put("trace_num", (String) order.get("trace_num"));
                }
                Map<?, ?> reply = (Map<?, ?>) server.call("stub/customer/pay", call);
                return StubServer.page(Boolean.TRUE.equals(reply.get("is_success")) ? "预授权成功" : (String) reply.get("result_msg"));
            }
        });
    }

    /** The deposit (type 4) named by merchant_num and trace_num. */
    static Store.Order deposit(Store store, StubServer.Call call) {
        Store.Order order = store.order(call.param("trace_num"));
        return order != null && order.orderType == 4 && order.merchant_num.equals(call.value("merchant_num")) ? order : null;
    }

    /** What a deposit still holds: its amount less its settled pay-outs and releases. */
    static BigDecimal frozen(Store store, Store.Order deposit) {
        BigDecimal left = deposit.total_fee;
        for (Store.Order child : store.children(deposit.trace_num)) {
            if ((child.orderType == 7 || child.orderType == 5) && child.status == 2) {
                left = left.subtract(child.total_fee);
            }
        }
        return left;
    }

    /** Pays out (type 7) or releases (type 5) part of a frozen deposit at once. */
    static Object settle(Store store, StubServer.Call call, int type, String amount, String what) {
        Store.Order deposit = deposit(store, call);
        if (deposit == null || deposit.status != 2) {
            return PaymentApi.fail("订单不存在");
        }
        BigDecimal fee = Store.money(amount);
        if (fee.signum() <= 0) {
            return PaymentApi.fail("金额错误");
        }
        synchronized (store) {
            if (fee.compareTo(frozen(store, deposit)) > 0) {
                return PaymentApi.fail(what + "金额超过冻结金额");
            }
            Store.Order order = PaymentApi.newOrder(call, fee);
            child(order, deposit, type);
            order.status = 2;
            store.addOrder(order);
            Map<String, Object> reply = reply(order, true, what + "成功");
            reply.put("trace_num", deposit.trace_num);
            reply.put("subOrderNum", order.trace_num);
            return reply;
        }
    }

    /** Makes order a sub-order of the given type under parent, on the parent's channel and room. */
    static void child(Store.Order order, Store.Order parent, int type) {
        order.orderType = type;
        order.parent = parent.trace_num;
        order.payClient = parent.payClient;
        order.room_num = parent.room_num;
    }

    static Map<String, Object> reply(Store.Order order, boolean success, String msg) {
        return StubServer.json("is_success", success, "result_code", success ? "SUCCESS" : "FAIL", "result_msg", msg,
                "trace_num", order.trace_num, "room_num", order.room_num, "cashier_num", order.cashier_num,
                "trans_time", order.transTime(), "total_fee", Store.yuan(order.total_fee),
                "merchant_num", order.merchant_num, "dynamic_type", String.valueOf(order.payClient));
    }

    static List<Store.Order> newestFirst(Store store) {
        List<Store.Order> list;
        synchronized (store) {
            list = new ArrayList<>(store.orders.values());
        }
        Collections.reverse(list);
        return list;
    }

    /** Page number (1-based) of the given size. */
    static List<Object> page(List<Object> rows, String page, String size) {
        int number = Integer.parseInt(page.isEmpty() ? "1" : page);
        int perPage = Integer.parseInt(size.isEmpty() ? "20" : size);
        int from = Math.min(rows.size(), (number - 1) * perPage);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + perPage)));
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
