package com.yl.shuazhanggui.json;

/**
 * Generic platformapi reply; code "SUCCESS" on success.
 */
public class Result3 {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
