/*
 * Decoded order detail reply, with Gson mapping each key onto the camelCase field of the same
 * name. The wrapper holds a status pair and a resultData object, which carries the order and its
 * related orders. Nothing here validates the data: a key missing from the reply leaves its String
 * field null, its int field 0 and its list null.
 */
package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the checkstand/v3 order detail reply (resultCode "SUCCESS" on success).
 */
public class OrderDetaiInfoResult {
    private String resultCode;
    private String resultMsg;
    /**
     * Null when the reply carries no resultData, so check resultCode first.
     */
    private ResultDataBean resultData;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public ResultDataBean getResultData() {
        return resultData;
    }

    public static class ResultDataBean {
        /**
         * Null rather than empty when the key is missing, so check for null before iterating.
         */
        private List<OrderRelateListBean> orderRelateList;
        private OrderBean order;

        public List<OrderRelateListBean> getOrderRelateList() {
            return orderRelateList;
        }

        public OrderBean getOrder() {
            return order;
        }

        /**
         * One related order record: the order itself first, then the orders tied to it.
         */
        public static class OrderRelateListBean {
            private String orderNum;
            private String token;
            private String orderTitle;
            private String totalFee;
            private String transStart;

            public String getOrderNum() {
                return orderNum;
            }

            public String getToken() {
                return token;
            }

            public String getOrderTitle() {
                return orderTitle;
            }

            public String getTotalFee() {
                return totalFee;
            }

            public String getTransStart() {
                return transStart;
            }
        }

        /**
         * The order itself. Amounts are numeric text; orderType, payClient and status are codes.
         */
        public static class OrderBean {
            /**
             * Amounts arrive as text, so they must be parsed before any arithmetic; a totalFee of
             * "10.00" and a refundFee of "3.00" give 7.00 only after both are turned into numbers.
             */
            private String totalFee;
            private String refundFee;
            private String orderTitle;
            private String orderNum;
            private String cashierNum;
            private String remark;
            private String transStart;
            private String merchantNum;
            /**
             * These three codes are ints, so a missing key reads as 0 and can't be told apart from
             * a real code 0.
             */
            private int orderType;
            private int payClient;
            private int status;
            private String orderNumChannel;
            private String dataExtra;
            private String transBuyerId;
            private String transTime;
            /**
             * Kept as plain text, so any JSON inside it needs a separate decoding step. The reply
             * must send it as a string for Gson to fill this String field.
             */
            private String posFreezeTxt;
            private String transBizCode;

            public String getTotalFee() {
                return totalFee;
            }

            public String getRefundFee() {
                return refundFee;
            }

            public String getOrderTitle() {
                return orderTitle;
            }

            public String getOrderNum() {
                return orderNum;
            }

            public String getCashierNum() {
                return cashierNum;
            }

            public String getRemark() {
                return remark;
            }

            public String getTransStart() {
                return transStart;
            }

            public String getMerchantNum() {
                return merchantNum;
            }

            public int getOrderType() {
                return orderType;
            }

            public int getPayClient() {
                return payClient;
            }

            public int getStatus() {
                return status;
            }

            public String getOrderNumChannel() {
                return orderNumChannel;
            }

            public String getDataExtra() {
                return dataExtra;
            }

            public String getTransBuyerId() {
                return transBuyerId;
            }

            public String getTransTime() {
                return transTime;
            }

            public String getPosFreezeTxt() {
                return posFreezeTxt;
            }

            public String getTransBizCode() {
                return transBizCode;
            }
        }
    }
}
