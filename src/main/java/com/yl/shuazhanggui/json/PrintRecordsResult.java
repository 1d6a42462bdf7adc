/*
 * Holds one decoded websocket message: the print text, its message type and the order id, each
 * null when its key is absent.
 */
package com.yl.shuazhanggui.json;

/**
 * Gson bean for a websocket print message.
 */
public class PrintRecordsResult {
    private String print;
    private String msgType;
    private String orderid;

    public String getPrint() {
        return print;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getOrderid() {
        return orderid;
    }
}
