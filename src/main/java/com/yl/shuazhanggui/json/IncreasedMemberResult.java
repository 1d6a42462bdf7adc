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
    }
}
