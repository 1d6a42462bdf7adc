/*
 * Static date helpers: shift a date by some units of one Calendar field, or format a date as text
 * in the default time zone.
 */
package com.yl.shuazhanggui.okhttp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

    public static class Date {

        /** base moved by amount units of the Calendar field (Calendar.add). */
        public static java.util.Date getDate(java.util.Date base, int calendarField, int amount) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(base);
            // Calendar.add clamps smaller fields, so adding 1 to MONTH on Jan 31 gives the last
            // day of February.
            calendar.add(calendarField, amount);
            return calendar.getTime();
        }

        /** yyyy-MM-dd HH:mm:ss. */
        public static String getDateString(java.util.Date date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        }
    }
}
