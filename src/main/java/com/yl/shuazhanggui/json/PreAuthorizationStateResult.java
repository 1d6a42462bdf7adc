/*
 * Decoded list of pre-authorization orders: a success flag, a message and an orders list that Gson
 * fills row by row from the JSON array. A missing orders key leaves getOrders() null, not empty,
 * so check for null before iterating.
 */
package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the pre-authorization order list reply.
 */
public class PreAuthorizationStateResult {
    private boolean is_success;
    private List<Orders> orders;
    private String result_msg;

    public boolean isSuccess() {
        return is_success;
    }

    public List<Orders> getOrders() {
        return orders;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * One pre-authorization order still holding frozen money; the list adapter shows it and passes
     * its fields to the confirm screen.
     */
    public static class Orders {
        private String merchant_num;
        private String trace_num;
        private String total_fee;
        /**
         * A separate key from total_fee, and both are text, so parse both before comparing them.
         */
        private String refundable_amount;
        private String room_num;
        private String trans_time;
        private String dynamic_type;
        private String pos_authorize_code;
        /**
         * Raw text in the shape PosTextResult decodes, so reading its expdate or authcode takes a
         * second Gson pass over this string.
         */
        private String pos_freeze_txt;

        public String getMerchant_num() {
            return merchant_num;
        }

        public String getTrace_num() {
            return trace_num;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public String getRefundable_amount() {
            return refundable_amount;
        }

        public String getRoom_num() {
            return room_num;
        }

        public String getTrans_time() {
            return trans_time;
        }

        public String getDynamic_type() {
            return dynamic_type;
        }

        public String getPos_authorize_code() {
            return pos_authorize_code;
        }

        public String getPos_freeze_txt() {
            return pos_freeze_txt;
        }
    }
}
