/*
 * Decoded transaction record page: a status pair, three money totals, a count and the rows. Gson
 * reads the totals straight into doubles, so a missing total reads as 0.0. A missing lists key
 * leaves getLists() null rather than empty.
 */
package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the transaction record list reply. The totals are numbers because they are
 * formatted with DecimalFormat.
 */
public class RecordsResult {
    private boolean is_success;
    private String result_msg;
    private double total_amount;
    private double refund_amount;
    private double income_amount;
    /**
     * Read from its own key and not derived from lists, so it need not match getLists().size().
     */
    private int record_count;
    private List<Lists> lists;

    public boolean isSuccess() {
        return is_success;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public double getTotal_amount() {
        return total_amount;
    }

    public double getRefund_amount() {
        return refund_amount;
    }

    public double getIncome_amount() {
        return income_amount;
    }

    public int getRecord_count() {
        return record_count;
    }

    public List<Lists> getLists() {
        return lists;
    }

    /**
     * One transaction row. according_hidden is set on the client only.
     */
    public static class Lists {
        /**
         * Row amounts stay text, unlike the double totals above, and need parsing before any sum.
         */
        private String total_fee;
        private String refund_fee;
        private String trace_num;
        private String trans_begin;
        private String cashier_num;
        private String trans_time;
        private String trans_subject;
        private String trans_type;
        /**
         * Gson sets this only if a reply carries a matching key; otherwise it starts false on
         * every decode. Any toggles made through the setter are therefore lost when the page is
         * fetched again.
         */
        private boolean according_hidden;

        public String getTotal_fee() {
            return total_fee;
        }

        public String getRefund_fee() {
            return refund_fee;
        }

        public String getTrace_num() {
            return trace_num;
        }

        public String getTrans_begin() {
            return trans_begin;
        }

        public String getCashier_num() {
            return cashier_num;
        }

        public String getTrans_time() {
            return trans_time;
        }

        public String getTrans_subject() {
            return trans_subject;
        }

        public String getTrans_type() {
            return trans_type;
        }

        public boolean isAccording_hidden() {
            return according_hidden;
        }

        public void setAccording_hidden(boolean according_hidden) {
            this.according_hidden = according_hidden;
        }
    }
}
