package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the WeChat membership-card record list reply.
 */
public class WeChatCardListResult {
    private boolean is_success;
    private List<Lists> lists;

    public boolean isSuccess() {
        return is_success;
    }

    public List<Lists> getLists() {
        return lists;
    }

    /**
     * One row (a member's WeChat card); its fields are read only by the list adapter.
     */
    public static class Lists {
        private String nickname;
        private String card_num;
        private String consume_fee;
        private String recharge_fee;

        public String getNickname() {
            return nickname;
        }

        public String getCard_num() {
            return card_num;
        }

        public String getConsume_fee() {
            return consume_fee;
        }

        public String getRecharge_fee() {
            return recharge_fee;
        }
    }
}
