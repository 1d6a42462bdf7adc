package com.yl.shuazhanggui.json;

/**
 * Gson bean for the precreate reply of the collect-money QR screen; qr_code is the text to encode.
 */
public class EarnResult {
    private boolean is_success;
    private String trace_num;
    private String qr_code;
    private String result_msg;

    public boolean isSuccess() {
        return is_success;
    }

    public String getTrace_num() {
        return trace_num;
    }

    public String getQr_code() {
        return qr_code;
    }

    public String getResult_msg() {
        return result_msg;
    }
}
