/*
 * Backend stand-in: the platform API's cashier management (platformapi/business/cashier/list,
 * add, edit, reset-password, reset-refund-password), working on the stored accounts, so a cashier
 * added here can sign in and a reset password is the one sign-in checks. Role "1" (店长) gets user
 * level 0 and role "0" (收银员) level 2, as the demo accounts have.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class CashierApi {

    public static void register(final StubServer server) {
        final Store store = server.store;
        server.route("platformapi/business/cashier/list", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                List<Object> rows = new ArrayList<>();
                synchronized (store) {
                    for (Store.Account account : store.accounts.values()) {
                        if (account.merchant_num.equals(call.value("merchant_num"))
                                && matches(account.status, call.value("status")) && matches(account.mstatus, call.value("mstatus"))
                                && account.cashiername.contains(call.value("cashiername")) && account.username.contains(call.value("username"))) {
                            rows.add(StubServer.json("id", account.id, "username", account.username, "cashiername", account.cashiername,
                                    "mstatus", account.mstatus, "status", account.status, "is_refund_auth", account.is_refund_auth,
                                    "change_shifts_print_type", account.change_shifts_print_type,
                                    "refund_effective_duration", account.refund_effective_duration, "is_delete", account.is_delete));
                        }
                    }
                }
                int size = Integer.parseInt(call.value("pagesize"));
                int from = Math.min(rows.size(), (Integer.parseInt(call.value("page")) - 1) * size);
                return StubServer.json("code", "SUCCESS", "message", "ok", "data", StubServer.json(
                        "list", rows.subList(from, Math.min(rows.size(), from + size))));
            }
        });
        server.route("platformapi/business/cashier/add", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                synchronized (store) {
                    if (store.byUsername(call.value("username")) != null) {
                        return StubServer.json("code", "FAIL", "message", "该账号已存在");
                    }
                    Store.Account account = new Store.Account();
                    account.merchant_num = call.value("merchant_num");
                    account.username = call.value("username");
                    account.password = call.value("password");
                    account.refund_pwd = call.value("refundpwd");
                    account.refund_effective_duration = call.value("refund_effective_duration");
                    account.status = call.value("status");
                    update(account, call);
                    store.add(account);
                }
                return StubServer.json("code", "SUCCESS", "message", "添加成功");
            }
        });
        server.route("platformapi/business/cashier/edit", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                synchronized (store) {
                    Store.Account account = store.accounts.get(call.value("id"));
                    if (account == null) {
                        return StubServer.json("code", "FAIL", "message", "收银员不存在");
                    }
                    update(account, call);
                    account.status = call.value("status");
                    if (!call.value("custom_amount").isEmpty()) {
                        account.custom_amount = call.value("custom_amount");
                    }
                }
                return StubServer.json("code", "SUCCESS", "message", "修改成功");
            }
        });
        server.route("platformapi/business/cashier/reset-password", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                return reset(store, call.value("cashier_id"), call.value("new_password"), call.value("repeat_password"), false);
            }
        });
        server.route("platformapi/business/cashier/reset-refund-password", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                return reset(store, call.value("cashierId"), call.value("refundPwd"), call.value("repeatRefundPwd"), true);
            }
        });
    }

    /** An empty filter matches every value. */
    private static boolean matches(String value, String filter) {
        return filter.isEmpty() || filter.equals(value);
    }

    /** The fields add and edit share: name, role (and the user level it gives), refund and print settings. */
    private static void update(Store.Account account, StubServer.Call call) {
        account.cashiername = call.value("cashiername");
        account.mstatus = call.value("mstatus");
        account.user_level = "1".equals(account.mstatus) ? 0 : 2;
        account.is_refund_auth = call.value("is_refund_auth");
        account.change_shifts_print_type = call.value("change_shifts_print_type");
    }

    private static Object reset(Store store, String id, String password, String repeat, boolean refund) {
        if (!password.equals(repeat)) {
            return StubServer.json("code", "FAIL", "message", "两次密码不一致");
        }
        synchronized (store) {
            Store.Account account = store.accounts.get(id);
            if (account == null) {
                return StubServer.json("code", "FAIL", "message", "收银员不存在");
            }
            if (refund) {
                account.refund_pwd = password;
            } else {
                account.password = password;
            }
        }
        return StubServer.json("code", "SUCCESS", "message", "密码修改成功");
    }
}
