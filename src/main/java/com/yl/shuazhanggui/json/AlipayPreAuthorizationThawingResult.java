/*
 * Holds a release reply that Gson parses into private fields, with getters only. It is also the
 * parent of the payment reply bean, which adds the refunded amount.
 */
package com.yl.shuazhanggui.json;

/**
 * Gson bean for the unipay Alipay.Fund.Auth.OrderUnfreeze reply (pre-authorization release).
 * is_success backs isSuccess().
 */
public class AlipayPreAuthorizationThawingResult {
    /**
     * Defaults to false when the key is missing, so isSuccess reports failure for an incomplete
     * reply.
     */
    private boolean is_success;
    private String result_msg;
    private String trace_num;
    private String subOrderNum;
    private String dynamic_type;
    private String trans_time;
    /**
     * Amounts arrive as strings and are kept unparsed here; any conversion is up to the reader.
     */
    private String total_fee;
    private String cashier_num;
    private String merchant_num;

    public boolean isSuccess() {
        return is_success;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getTrace_num() {
        return trace_num;
    }

    public String getSubOrderNum() {
        return subOrderNum;
    }

    public String getDynamic_type() {
        return dynamic_type;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getCashier_num() {
        return cashier_num;
    }

    public String getMerchant_num() {
        return merchant_num;
    }
}
