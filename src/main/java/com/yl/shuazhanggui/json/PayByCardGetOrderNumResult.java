package com.yl.shuazhanggui.json;

/**
 * Gson bean for the reply that hands out an order number for a card transaction.
 */
public class PayByCardGetOrderNumResult {
    private String result_code;
    private String result_msg;
    private String out_transaction_id;
    private String trace_num;

    public String getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public String getOut_transaction_id() {
        return out_transaction_id;
    }

    public String getTrace_num() {
        return trace_num;
    }
}
