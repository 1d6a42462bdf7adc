/*
 * Decoded remark query: the success flag plus result_data, whose memo is the stored remark.
 * result_data is null when the reply leaves it out.
 */
package com.yl.shuazhanggui.json;

/**
 * Gson bean for the remark query reply.
 */
public class QueryRemarkResult {
    private boolean is_success;
    private ResultDataBean result_data;

    public boolean is_success() {
        return is_success;
    }

    public ResultDataBean getResult_data() {
        return result_data;
    }

    public static class ResultDataBean {
        private String memo;

        public String getMemo() {
            return memo;
        }
    }
}
