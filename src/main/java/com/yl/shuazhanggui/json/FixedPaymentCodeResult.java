package com.yl.shuazhanggui.json;

/**
 * Gson bean for the fixed payment-code reply.
 */
public class FixedPaymentCodeResult {
    private boolean is_success;
    private DataBean data;

    public boolean is_success() {
        return is_success;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * ewm is the code image URL, href_url the payment link.
     */
    public static class DataBean {
        private String ewm;
        private String href_url;
        private String money;
        private String name;

        public String getEwm() {
            return ewm;
        }

        public String getHref_url() {
            return href_url;
        }

        public String getMoney() {
            return money;
        }

        public String getName() {
            return name;
        }
    }
}
