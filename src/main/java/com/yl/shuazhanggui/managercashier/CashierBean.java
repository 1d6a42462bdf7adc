/*
 * Decoded cashier page for the manager screens: Gson fills code, message and data, and data.list
 * holds one Cashier per account. Each Cashier is Serializable, so a screen can pass it whole in an
 * Intent extra, as the detail screen does under "data". Every Cashier field is a String, which
 * keeps serialization to plain values.
 */
package com.yl.shuazhanggui.managercashier;

import java.io.Serializable;
import java.util.List;

/**
 * Gson bean for the platformapi cashier list (code "SUCCESS" on success): one page of the
 * merchant's cashiers. Role, status, refund permission and shift-print type are digit strings.
 */
public class CashierBean {
    private String code;
    private String message;
    /**
     * Null when the reply has no data object, so check code first.
     */
    private Databean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Databean getData() {
        return data;
    }

    public static class Databean {
        /**
         * Null rather than empty when the key is missing.
         */
        private List<Cashier> list;

        public List<Cashier> getList() {
            return list;
        }

        public static class Cashier implements Serializable {
            private String id;
            private String username;
            private String cashiername;
            /** "1" 店长, "0" 收银员. */
            private String mstatus;
            /** "1" 正常, "0" 禁用. */
            private String status;
            /**
             * A digit string; the detail screen shows 开启 only for exactly "1", and 关闭 for anything
             * else, null included.
             */
            private String is_refund_auth;
            private String change_shifts_print_type;
            private String refund_effective_duration;
            /** "0" while the account exists. */
            private String is_delete;

            public String getId() {
                return id;
            }

            public String getUsername() {
                return username;
            }

            public String getCashiername() {
                return cashiername;
            }

            public String getMstatus() {
                return mstatus;
            }

            public String getStatus() {
                return status;
            }

            public String getIs_refund_auth() {
                return is_refund_auth;
            }

            public String getChange_shifts_print_type() {
                return change_shifts_print_type;
            }

            public String getRefund_effective_duration() {
                return refund_effective_duration;
            }

            public String getIs_delete() {
                return is_delete;
            }
        }
    }
}
