package com.yl.shuazhanggui.json;

import java.util.List;

/**
 * Gson bean for the pre-authorization order list reply.
 */
public class PreAuthorizationStateResult {
    private boolean is_success;
    private List<Orders> orders;
    private String result_msg;

    public boolean isSuccess() {
        return is_success;
    }

    public List<Orders> getOrders() {
        return orders;
    }

    public String getResult_msg() {
        return result_msg;
    }

    /**
     * One pre-authorization order; its fields are read only by the list adapter.
     */
    public static class Orders {
    }
}
