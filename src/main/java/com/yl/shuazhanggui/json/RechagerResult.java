package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the member consumption, recharge and points list replies.
 */
public class RechagerResult {
    private boolean is_success;
    private List<RechagerFields> lists;

    public boolean isSuccess() {
        return is_success;
    }

    public List<RechagerFields> getLists() {
        return lists;
    }

    /**
     * One row; its fields are read only by the list adapter.
     */
    public static class RechagerFields {
        private String nickname;
        private String card_num;
        private String total_fee;
        private int score;
        private String trans_time;

        public String getNickname() {
            return nickname;
        }

        public String getCard_num() {
            return card_num;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public int getScore() {
            return score;
        }

        public String getTrans_time() {
            return trans_time;
        }
    }
}
