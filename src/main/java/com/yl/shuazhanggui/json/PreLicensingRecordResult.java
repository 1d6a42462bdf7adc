package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the pre-authorization record list reply.
 */
public class PreLicensingRecordResult {
    private boolean is_success;
    private List<Items> items;
    private String result_msg;

    public boolean isSuccess() {
        return is_success;
    }

    public List<Items> getItems() {
        return items;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * One record; its fields are read only by the list adapter.
     */
    public static class Items {
    }
}
