package com.yl.shuazhanggui.json;

/**
 * Gson bean for the sendBatchSms reply; code "OK" means sent.
 */
public class RemotePreResult {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
