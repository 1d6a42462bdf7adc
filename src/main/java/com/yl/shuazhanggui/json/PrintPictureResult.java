package com.yl.shuazhanggui.json;

/**
 * Gson bean for the checkstand/v3/print reply; resultData.printstr is the receipt text.
 */
public class PrintPictureResult {
    private String resultCode;
    private ResultDataBean resultData;

    public String getResultCode() {
        return resultCode;
    }

    public ResultDataBean getResultData() {
        return resultData;
    }

    public static class ResultDataBean {
        private String printstr;

        public String getPrintstr() {
            return printstr;
        }
    }
}
