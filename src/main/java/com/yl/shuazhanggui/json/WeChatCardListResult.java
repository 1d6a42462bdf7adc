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
     * One row; its fields are read only by the list adapter.
     */
    public static class Lists {
    }
}
