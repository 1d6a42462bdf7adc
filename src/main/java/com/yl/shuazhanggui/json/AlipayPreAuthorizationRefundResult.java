package com.yl.shuazhanggui.json;

/**
 * Gson bean for the pre-authorization refund reply. result_code "PAYING" means the refund is
 * still in progress; is_success backs isSuccess().
 */
public class AlipayPreAuthorizationRefundResult {
    private String result_code;
    private String result_msg;
    private boolean is_success;
    private String refund_id;
    private String subOrderNum;
    private String trace_num;
    private String refund_fee;
    private String dynamic_type;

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

    public String getTrace_num() {
        return trace_num;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    public String getDynamic_type() {
        return dynamic_type;
    }
}
