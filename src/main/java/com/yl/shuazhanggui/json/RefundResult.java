/*
 * Decoded refund reply: a status pair, the refund's ids and amount, and the time. result_code and
 * is_success are read from separate keys and can be tested separately.
 */
package com.yl.shuazhanggui.json;

/**
 * Gson bean for the refund reply. result_code "PAYING" means the refund is still in progress;
 * is_success backs isSuccess().
 */
public class RefundResult {
    private String result_code;
    private String result_msg;
    private boolean is_success;
    private String refund_id;
    /**
     * Mapped from the camelCase key subOrderNum, unlike the snake_case fields around it, because
     * Gson matches key names exactly.
     */
    private String subOrderNum;
    private String refund_fee;
    private String dynamic_type;
    private String trans_time;
    private String trace_num;

    public String getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public boolean isSuccess() {
        return is_success;
    }

    public String getRefund_id() {
        return refund_id;
    }

    public String getSubOrderNum() {
        return subOrderNum;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    public String getDynamic_type() {
        return dynamic_type;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public String getTrace_num() {
        return trace_num;
    }
}
