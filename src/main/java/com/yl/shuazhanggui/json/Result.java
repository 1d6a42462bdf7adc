package com.yl.shuazhanggui.json;

/**
 * Generic unipay/gateway/AppApi reply: one is_success flag backs both isSuccess() and
 * is_success().
 */
public class Result {
    private boolean is_success;
    private String result_code;
    private String result_msg;

    public boolean isSuccess() {
        return is_success;
    }

    public boolean is_success() {
        return is_success;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }
}
