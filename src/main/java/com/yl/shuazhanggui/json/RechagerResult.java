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
    }
}
