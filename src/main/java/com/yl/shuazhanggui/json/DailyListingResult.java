/*
 * Gson target for one page of the daily listing: a success flag and a list of transaction rows.
 * The rows' string fields are passed through unparsed.
 */
package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the unipay WxCardDay reply: one page of transaction rows to print.
 */
public class DailyListingResult {
    private boolean is_success;
    /**
     * Stays null when the printlist key is absent. An empty JSON array gives an empty list
     * instead.
     */
    private List<PrintlistBean> printlist;

    public boolean isSuccess() {
        return is_success;
    }

    public List<PrintlistBean> getPrintlist() {
        return printlist;
    }

    /**
     * One transaction row.
     */
    public static class PrintlistBean {
        private String out_trans_no;
        private String trans_begin;
        private String trans_type;
        private String trace_num;
        /**
         * Kept as text, exactly as the server sends it.
         */
        private String total_fee;

        public String getOut_trans_no() {
            return out_trans_no;
        }

        public String getTrans_begin() {
            return trans_begin;
        }

        public String getTrans_type() {
            return trans_type;
        }

        public String getTrace_num() {
            return trace_num;
        }

        public String getTotal_fee() {
            return total_fee;
        }
    }
}
