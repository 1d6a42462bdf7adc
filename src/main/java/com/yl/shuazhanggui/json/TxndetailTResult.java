package com.yl.shuazhanggui.json;

/**
 * Gson bean for the txndetail JSON text returned by the card terminal app.
 */
public class TxndetailTResult {
    private String transamount;
    private String authcode;
    private String priaccount;
    private String termid;

    public String getTransamount() {
        return transamount;
    }

    public String getAuthcode() {
        return authcode;
    }

    public String getPriaccount() {
        return priaccount;
    }

    public String getTermid() {
        return termid;
    }
}
