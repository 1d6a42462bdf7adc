package com.yl.shuazhanggui.json;

/**
 * Gson bean for the checkstand/v3 remark replies.
 */
public class RemarkResult {
    private String resultCode;
    private String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
