package com.yl.shuazhanggui.json;

/**
 * Gson bean for the card-payment report reply; only result_msg is read.
 */
public class OrderDetaiInfoResult2 {
    private String result_msg;

    public String getResult_msg() {
        return result_msg;
    }
}
