/*
 * Decoded print detail for one self-service transaction, flat with no nested object. Gson fills
 * each field from its snake_case key, and a missing key leaves that field null.
 */
package com.yl.shuazhanggui.json;

/**
 * Gson bean for the self-service order detail reply used for printing.
 */
public class PrintOrderDetailResult {
    private String result_code;
    private String merchant_num;
    private String cashier_num;
    private String trace_num;
    private String trans_type;
    private String trans_time;
    /**
     * Text as sent, so format or parse it before printing it as money.
     */
    private String total_fee;

    public String getResult_code() {
        return result_code;
    }

    public String getMerchant_num() {
        return merchant_num;
    }

    public String getCashier_num() {
        return cashier_num;
    }

    public String getTrace_num() {
        return trace_num;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public String getTotal_fee() {
        return total_fee;
    }
}
