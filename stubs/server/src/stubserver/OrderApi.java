/*
 * Backend stand-in: one order and what is done to it afterwards. checkstand/v3/orderdetail (the
 * order and its related records), checkstand/v3/updateRemark and changeRoomNum, and the refunds:
 * unipay.acquire.refund (payments), Alipay.Fund.Auth.AuthOrderRefund (deposit pay-outs) and
 * unipay.acquire.queryrefund.
 *
 * A refund needs the refunding cashier's refund password and stays within what is left of the
 * order; it lowers that at once and creates a refund order (parent = the paid order) whose
 * receipt checkstand/v3/print builds. The rule that stands for the payment network: a refund of
 * 100.00 yuan or more answers PAYING and is refunded at the next queryrefund; a smaller one is
 * refunded at once.
 */
package stubserver;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderApi {

    static final BigDecimal SLOW_REFUND = new BigDecimal("100");

    public static void register(final StubServer server) {
        final Store store = server.store;

        server.route("checkstand/v3/orderdetail", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order order = store.order(call.param("orderNum"));
                if (order == null || !order.merchant_num.equals(call.value("merchantNum"))) {
                    return StubServer.json("resultCode", "FAIL", "resultMsg", "订单不存在");
                }
                List<Object> related = new ArrayList<>();
                related.add(record(order));
                if (store.order(order.parent) != null) {
                    related.add(record(store.order(order.parent)));
                }
                for (Store.Order child : store.children(order.trace_num)) {
                    related.add(record(child));
                }
                return StubServer.json("resultCode", "SUCCESS", "resultMsg", "OK", "resultData", StubServer.json(
                        "order", StubServer.json(
                                "orderNum", order.trace_num,
                                "merchantNum", order.merchant_num,
                                "cashierNum", order.cashier_num,
                                "orderType", order.orderType,
                                "payClient", order.payClient,
                                "status", order.status,
                                "orderTitle", title(order),
                                "totalFee", Store.yuan(order.total_fee),
                                "refundFee", Store.yuan(order.orderType == 4 ? order.total_fee.subtract(DepositApi.frozen(store, order)) : order.refund_fee),
                                "transStart", order.transTime(),
                                "remark", order.remark,
                                "transBizCode", order.room_num,
                                "posFreezeTxt", order.pos_freeze_txt,
                                "dataExtra", order.pos_authorize_code.isEmpty() ? null : new Gson().toJson(StubServer.json(
                                        "pos_reference_number", "", "pos_flow_id", "", "pos_authorize_code", order.pos_authorize_code))),
                        "orderRelateList", related));
            }
        });

        server.route("checkstand/v3/updateRemark", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order order = store.order(call.param("orderNum"));
                if (order == null || !order.merchant_num.equals(call.value("merchantNum"))) {
                    return StubServer.json("resultCode", "FAIL", "resultMsg", "订单不存在");
                }
                order.remark = call.value("remark");
                return StubServer.json("resultCode", "SUCCESS", "resultMsg", "修改成功");
            }
        });

        server.route("checkstand/v3/changeRoomNum", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order order = store.order(call.param("traceNum"));
                if (order == null) {
                    return StubServer.json("resultCode", "FAIL", "resultMsg", "订单不存在");
                }
                order.room_num = call.value("roomNum");
                return StubServer.json("resultCode", "SUCCESS", "resultMsg", "修改成功");
            }
        });

        server.service("unipay.acquire.refund", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                return refund(store, call, 1, 2);
            }
        });

        server.service("Alipay.Fund.Auth.AuthOrderRefund", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                return refund(store, call, 7, 8);
            }
        });

        server.service("unipay.acquire.queryrefund", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Store.Order refund = store.order(call.param("refund_id"));
                if (refund == null || refund.parent == null) {
                    return PaymentApi.fail("退款单不存在");
                }
                synchronized (store) {
                    if (refund.status == 0 && refund.pending > 0 && --refund.pending == 0) {
                        refund.status = 2;
                    }
                }
                Map<String, Object> reply = refundReply(store.order(refund.parent), refund);
                if (refund.status != 2) {
                    reply.put("is_success", false);
                    reply.put("result_code", "PAYING");
                    reply.put("result_msg", "退款处理中");
                }
                return reply;
            }
        });
    }

    /** Refunds part of a paid order of the given type with a new order of refundType. */
    static Object refund(Store store, StubServer.Call call, int type, int refundType) {
        Store.Order order = store.order(call.param("trace_num"));
        String token = call.param("token");
        if (order == null || order.status != 2 || order.orderType != type
                || !order.merchant_num.equals(call.value("merchant_num")) || (token != null && !token.equals(order.token))) {
            return PaymentApi.fail("订单不存在或不能退款");
        }
        Store.Account cashier = store.byCashierNum(call.value("cashier_num"));
        if (cashier == null || !cashier.refund_pwd.equals(call.value("refund_pwd"))) {
            return PaymentApi.fail("退款密码错误");
        }
        BigDecimal amount = Store.money(call.value("refund_amount"));
        Store.Order refund = new Store.Order();
        synchronized (store) {
            if (amount.signum() <= 0) {
                return PaymentApi.fail("退款金额错误");
            }
            if (amount.compareTo(order.total_fee.subtract(order.refund_fee)) > 0) {
                return PaymentApi.fail("退款金额超过可退金额");
            }
            order.refund_fee = order.refund_fee.add(amount);
            refund.parent = order.trace_num;
            refund.merchant_num = order.merchant_num;
            refund.cashier_num = cashier.cashier_num;
            refund.terminal_unique_no = call.value("terminal_unique_no");
            refund.orderType = refundType;
            refund.payClient = order.payClient;
            refund.client_type = order.client_type;
            refund.total_fee = amount;
            if (amount.compareTo(SLOW_REFUND) >= 0) {
                refund.pending = 1;
            } else {
                refund.status = 2;
            }
            store.addOrder(refund);
        }
        Map<String, Object> reply = refundReply(order, refund);
        if (refund.status != 2) {
            reply.put("is_success", false);
            reply.put("result_code", "PAYING");
            reply.put("result_msg", "退款处理中");
        }
        return reply;
    }

    static Map<String, Object> refundReply(Store.Order order, Store.Order refund) {
        return StubServer.json("is_success", true, "result_code", "SUCCESS", "result_msg", "退款成功",
                "refund_id", refund.trace_num, "subOrderNum", refund.trace_num,
                "trace_num", order.trace_num, "total_fee", Store.yuan(order.total_fee),
                "refund_fee", Store.yuan(refund.total_fee), "dynamic_type", String.valueOf(order.payClient),
                "trans_time", refund.transTime());
    }

    /** One related record of the detail. */
    static Map<String, Object> record(Store.Order order) {
        return StubServer.json("orderNum", order.trace_num, "token", order.token, "orderTitle", title(order),
                "totalFee", Store.yuan(order.total_fee), "transStart", order.transTime());
    }

    /** "微信支付", "支付宝退款", card orders "刷卡支付"… */
    static String title(Store.Order order) {
        return (order.payClient == 7 ? "刷卡" : PaymentApi.CHANNELS[order.payClient]) + PaymentApi.TITLES[order.orderType];
    }
}
