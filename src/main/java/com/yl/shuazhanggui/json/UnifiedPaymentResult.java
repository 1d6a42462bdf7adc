package com.yl.shuazhanggui.json;

/**
 * Gson bean for the general payment-code reply; result_data.img is the code image URL.
 */
public class UnifiedPaymentResult {
    private boolean is_success;
    private ResultDataBean result_data;

    public boolean is_success() {
        return is_success;
    }

    public ResultDataBean getResult_data() {
        return result_data;
    }

    public static class ResultDataBean {
        private String img;

        public String getImg() {
            return img;
        }
    }
}
