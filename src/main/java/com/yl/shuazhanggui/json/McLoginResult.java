/*
 * Decoded form of the sign-in reply. Gson fills each field from the JSON key with exactly the same
 * name, so renaming a field or its key quietly leaves that value null. The getters only return
 * what Gson set and do no checks of their own.
 */
package com.yl.shuazhanggui.json;

/**
 * Gson bean for the platformapi site/login reply (code "SUCCESS" on success); data carries the
 * JWT and, for the sign-in screen, the account.
 */
public class McLoginResult {
    private String code;
    private String message;
    /**
     * Null when the reply has no data object, which can happen on a failed sign-in, so test
     * getCode() before reading through it.
     */
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String jwtToken;
        private String merchant_num;
        private String merchant_name;
        private String company_name;
        private String cashier_num;
        private String user_level;
        private String parentid;
        private String client_type;
        private String dynamic_type;
        private String weixin;
        private String alipay;
        /**
         * Filled only from the key token and independent of jwtToken; neither falls back to the
         * other when one is absent.
         */
        private String token;

        public String getJwtToken() {
            return jwtToken;
        }

        public String getMerchant_num() {
            return merchant_num;
        }

        public String getMerchant_name() {
            return merchant_name;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getCashier_num() {
            return cashier_num;
        }

        public String getUser_level() {
            return user_level;
        }

        public String getParentid() {
            return parentid;
        }

        public String getClient_type() {
            return client_type;
        }

        public String getDynamic_type() {
            return dynamic_type;
        }

        public String getWeixin() {
            return weixin;
        }

        public String getAlipay() {
            return alipay;
        }

        public String getToken() {
            return token;
        }
    }
}
