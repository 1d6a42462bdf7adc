/*
 * Decoded status reply for a payment or refund. result_code and is_success come from separate
 * keys, so callers may test either one. A missing is_success key reads as false even when
 * result_code says SUCCESS.
 */
package com.yl.shuazhanggui.json;

/**
 * Gson bean for payment and refund status replies. is_success backs isSuccess(); result_code is
 * UNKNOWN, PAYING, FAIL or SUCCESS.
 */
public class PayResult {
    private String result_code;
    private String result_msg;
    private boolean is_success;
    private String trace_num;
    /**
     * Text, not a number, so parse it before comparing amounts.
     */
    private String total_fee;
    private String trans_time;
    private String merchant_name;
    private String trans_card_num;

    public String getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public boolean isSuccess() {
        return is_success;
    }

    public String getTrace_num() {
        return trace_num;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getTrans_card_num() {
        return trans_card_num;
    }
}
