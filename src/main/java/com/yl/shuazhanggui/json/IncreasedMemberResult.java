package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the unipay wxCardRecord reply (new members).
 */
public class IncreasedMemberResult {
    private int recordcount;
    private List<IncreasedMember> lists;

    public int getRecordcount() {
        return recordcount;
    }

    public List<IncreasedMember> getLists() {
        return lists;
    }

    /**
     * One member row; its fields are read only by the list adapter.
     */
    public static class IncreasedMember {
        private String nickname;
        private String phone;
        private String card_num;
        private String create_time;

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getCard_num() {
            return card_num;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
