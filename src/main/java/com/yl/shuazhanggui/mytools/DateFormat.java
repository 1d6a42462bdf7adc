/*
 * Formats the current moment in the default time zone as yyyy-MM-dd HH:mm:ss, with a new formatter
 * per call.
 */
package com.yl.shuazhanggui.mytools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamp printed on receipts.
 */
public class DateFormat {

    public static String getFakeStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
