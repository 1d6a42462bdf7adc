/*
 * A holder whose private fields Gson fills by name from the reply. There are no setters, so values
 * come only from parsing, and each field name must match its JSON key exactly.
 */
package com.yl.shuazhanggui.json;

/**
 * Gson bean for the pre-authorization freeze reply and its status query. is_success is false
 * while result_code is "PAYING".
 */
public class AlipayPreAuthorizationResult {
    /**
     * When the key is missing, this stays false, so the reply reads as not successful.
     */
    private boolean is_success;
    /**
     * result_code separates a freeze that is still pending ("PAYING") from a final outcome, which
     * is_success alone cannot show.
     */
    private String result_code;
    private String result_msg;
    private String trace_num;
    private String room_num;
    private String cashier_num;
    private String trans_time;
    private String dynamic_type;
    private String merchant_num;

    public boolean isSuccess() {
        return is_success;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getTrace_num() {
        return trace_num;
    }

    public String getRoom_num() {
        return room_num;
    }

    public String getCashier_num() {
        return cashier_num;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public String getDynamic_type() {
        return dynamic_type;
    }

    public String getMerchant_num() {
        return merchant_num;
    }
}
