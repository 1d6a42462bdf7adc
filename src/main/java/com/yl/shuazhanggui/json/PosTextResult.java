package com.yl.shuazhanggui.json;

/**
 * Gson bean for the pos_freeze_txt JSON text kept with a card pre-authorization.
 */
public class PosTextResult {
    private String expdate;
    private String authcode;
    private String priaccount;
    private String translocaldate;

    public String getExpdate() {
        return expdate;
    }

    public String getAuthcode() {
        return authcode;
    }

    public String getPriaccount() {
        return priaccount;
    }

    public String getTranslocaldate() {
        return translocaldate;
    }
}
