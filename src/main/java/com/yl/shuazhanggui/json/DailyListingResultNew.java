/*
 * Gson target for the daily statistics reply. A status code and message wrap resultData, which
 * nests per-channel modules, member totals and pre-formatted print slips. Success is signalled by
 * the resultCode string rather than a boolean, so it is compared with "SUCCESS". Each nested list
 * or object stays null when its key is missing.
 */
package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the checkstand/v3 daily statistics reply (resultCode "SUCCESS" on success).
 */
public class DailyListingResultNew {
    private String resultCode;
    private String resultMsg;
    /**
     * Null whenever the reply omits resultData, so resultCode has to be checked before this is
     * read.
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
        private List<ModuleBean> module;
        private MemberInfoBean memberInfo;
        private List<OrderPrintBean> orderPrint;

        public List<ModuleBean> getModule() {
            return module;
        }

        public MemberInfoBean getMemberInfo() {
            return memberInfo;
        }

        public List<OrderPrintBean> getOrderPrint() {
            return orderPrint;
        }

        /**
         * One statistics module; modeCode is "payclient" or "paySelf".
         */
        public static class ModuleBean {
            /**
             * modeCode decides which field of each detail row is filled, as the nested class
             * comment describes.
             */
            private String modeCode;
            private String money;
            /**
             * Kept as a string here, unlike the detail row's count, which is an int.
             */
            private String count;
            private List<DetaillistBean> detaillist;

            public String getModeCode() {
                return modeCode;
            }

            public String getMoney() {
                return money;
            }

            public String getCount() {
                return count;
            }

            public List<DetaillistBean> getDetaillist() {
                return detaillist;
            }

            /**
             * One channel row: payclient is set in payclient modules, paySelf ("wx"/"alipay")
             * in paySelf modules.
             */
            public static class DetaillistBean {
                private String payclient;
                private String money;
                /**
                 * An int, so a missing key leaves 0 and rows can be summed without parsing, unlike
                 * the string money.
                 */
                private int count;
                private String paySelf;

                public String getPayclient() {
                    return payclient;
                }

                public String getMoney() {
                    return money;
                }

                public int getCount() {
                    return count;
                }

                public String getPaySelf() {
                    return paySelf;
                }
            }
        }

        public static class MemberInfoBean {
            /**
             * Member payment, recharge and points totals, each kept as a string as sent.
             */
            private String memberpay;
            private String memberRecharge;
            private String score;

            public String getMemberpay() {
                return memberpay;
            }

            public String getMemberRecharge() {
                return memberRecharge;
            }

            public String getScore() {
                return score;
            }
        }

        /**
         * One slip of ready-formatted print text.
         */
        public static class OrderPrintBean {
            /**
             * Holds the whole slip as one string, already laid out as text.
             */
            private String printstr;

            public String getPrintstr() {
                return printstr;
            }
        }
    }
}
