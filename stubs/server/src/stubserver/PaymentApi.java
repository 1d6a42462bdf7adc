/*
 * Backend stand-in: collecting money. The gateway's createandpay (customer's payment code),
 * precreate (QR code on the screen) and query, the receipts of checkstand/v3/print, and the
 * stand-in's own customer call stub/customer/pay that plays the customer's wallet.
 *
 * The rule that stands for the payment network: a payment code is 18 digits starting with 10–15
 * (WeChat) or 25–30 (Alipay), anything else fails. A valid code ending in 9 needs the customer's
 * confirmation: the order answers PAYING and is paid on the next query; any other valid code is
 * paid at once. A QR order stays unpaid until stub/customer/pay pays it.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaymentApi {

    public static void register(final StubServer server) {
        final Store store = server.store;

        server.service("unipay.acquire.createandpay", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                String code = call.value("dynamic_id");
                BigDecimal fee = Store.money(call.value("total_fee"));
                int channel = channel(code);
                if (fee.signum() <= 0) {
                    return fail("金额错误");
                }
                if (channel == 0) {
                    return fail("付款码无效，请重新扫码");
                }
                Store.Order order = newOrder(call, fee);
                order.payClient = channel;
                order.dynamic_id = code;
                if (code.endsWith("9")) {
                    order.pending = 1;
                    store.addOrder(order);
                    Map<String, Object> reply = payReply(order, false);
                    reply.put("result_code", "PAYING");
                    reply.put("result_msg", "等待用户输入密码");
                    return reply;
                }
                order.status = 2;
                store.addOrder(order);
                return payReply(order, true);
            }
        });

        server.service("unipay.acquire.precreate", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                BigDecimal fee = Store.money(call.value("total_fee"));
                if (fee.signum() <= 0) {
                    return fail("金额错误");
                }
                Store.Order order = newOrder(call, fee);
                order.payClient = "2".equals(call.value("dynamic_type")) ? 2 : 1;
                store.addOrder(order);
                Map<String, Object> reply = payReply(order, true);
                reply.put("qr_code", server.url() + "stub/customer/pay?trace_num=" + order.trace_num);
                return reply;
            }
        });

        server.service("unipay.acquire.query", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order order = store.order(call.param("trace_num"));
                if (order == null) {
                    return fail("订单不存在");
                }
                synchronized (store) {
                    if (order.status == 0 && order.pending > 0 && --order.pending == 0) {
                        order.status = 2;
                    }
                }
                if (order.status == 2) {
                    return payReply(order, true);
                }
                Map<String, Object> reply = payReply(order, false);
                reply.put("result_code", order.status == 3 ? "FAIL" : "NOTPAY");
                reply.put("result_msg", order.status == 3 ? "支付失败" : "等待用户支付");
                return reply;
            }
        });

        // The customer's wallet: pays a QR order (trace_num), or, without one, pays the merchant's
        // own collection code (merchant_num, total_fee, wallet wx | alipay | jd) as a self-service order.
        server.route("stub/customer/pay", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order order;
                if (call.param("trace_num") != null) {
                    order = store.order(call.param("trace_num"));
                    if (order == null || order.status != 0) {
                        return fail("订单不存在或已支付");
                    }
                    order.status = 2;
                } else {
                    BigDecimal fee = Store.money(call.value("total_fee"));
                    if (fee.signum() <= 0) {
                        return fail("金额错误");
                    }
                    order = new Store.Order();
                    order.merchant_num = call.value("merchant_num");
                    String wallet = call.value("wallet");
                    order.cashier_num = wallet.equals("alipay") ? "autoali" : wallet.equals("jd") ? "autojd" : "autowx";
                    order.payClient = wallet.equals("alipay") ? 2 : wallet.equals("jd") ? 6 : 1;
                    order.total_fee = fee;
                    order.subject = "自助支付";
                    order.status = 2;
                    store.addOrder(order);
                    store.selfServicePaid(order);
                }
                return payReply(order, true);
            }
        });

        server.route("checkstand/v3/print", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order order = store.order(call.param("orderNum"));
                if (order == null) {
                    return StubServer.json("resultCode", "FAIL", "resultMsg", "订单不存在");
                }
                return StubServer.json("resultCode", "SUCCESS", "resultMsg", "OK",
                        "resultData", StubServer.json("printstr", receipt(store, order)));
            }
        });
    }

    /** 1 WeChat, 2 Alipay, 0 an invalid payment code. */
    static int channel(String code) {
        if (!code.matches("\\d{18}")) {
            return 0;
        }
        int prefix = Integer.parseInt(code.substring(0, 2));
        return prefix >= 10 && prefix <= 15 ? 1 : prefix >= 25 && prefix <= 30 ? 2 : 0;
    }

    static Store.Order newOrder(StubServer.Call call, BigDecimal fee) {
        Store.Order order = new Store.Order();
        order.merchant_num = call.value("merchant_num");
        order.cashier_num = call.value("cashier_num");
        order.terminal_unique_no = call.value("terminal_unique_no");
        order.client_type = call.value("client_type");
        order.total_fee = fee;
        order.token = Long.toHexString(Double.doubleToLongBits(Math.random()));
        return order;
    }

    static Map<String, Object> fail(String msg) {
        return StubServer.json("is_success", false, "result_code", "FAIL", "result_msg", msg);
    }

    static Map<String, Object> payReply(Store.Order order, boolean success) {
        return StubServer.json("is_success", success, "result_code", success ? "SUCCESS" : "FAIL",
                "result_msg", success ? "支付成功" : "支付失败",
                "trace_num", order.trace_num, "total_fee", Store.yuan(order.total_fee),
                "trans_time", order.transTime(), "merchant_num", order.merchant_num,
                "cashier_num", order.cashier_num);
    }

    static final String[] TITLES = {"", "支付", "退款", "撤消", "押金冻结", "押金解冻", "押金冻结撤消", "押金支付", "押金支付退款", "押金支付撤消"};
    static final String[] CHANNELS = {"", "微信", "支付宝", "", "支付宝", "", "银联钱包", "银行卡", "", "QQ钱包"};

    /** Receipt text: a merchant copy, {split}, then the customer's copy; lines end with \r\n. */
    static String receipt(Store store, Store.Order order) {
        Store.Account cashier = store.byCashierNum(order.cashier_num);
        List<String> body = new ArrayList<>();
        body.add("商户名称：" + Store.MERCHANT_NAME);
        body.add("商户编号：" + order.merchant_num);
        body.add("收银员：" + (cashier == null ? order.cashier_num : cashier.cashiername));
        body.add("交易类型：" + CHANNELS[order.payClient] + TITLES[order.orderType]);
        body.add("订单号：" + order.trace_num);
        if (order.parent != null) {
            body.add("原订单号：" + order.parent);
        }
        body.add("交易时间：" + order.transTime());
        if (!order.room_num.isEmpty()) {
            body.add("房间号：" + order.room_num);
        }
        if (!order.remark.isEmpty()) {
            body.add("备注：" + order.remark);
        }
        body.add("{enlarge}金额：" + Store.yuan(order.total_fee) + "元");
        body.add("{barcode}" + order.trace_num);
        StringBuilder text = new StringBuilder();
        text.append("{enlarge}").append(TITLES[order.orderType]).append("凭证（商户存根）\r\n");
        for (String line : body) {
            text.append(line).append("\r\n");
        }
        text.append("{split}");
        text.append("{enlarge}").append(TITLES[order.orderType]).append("凭证（顾客存根）\r\n");
        for (String line : body) {
            text.append(line).append("\r\n");
        }
        text.append("{qrcode}").append(order.trace_num).append("\r\n");
        return text.toString();
    }
}
