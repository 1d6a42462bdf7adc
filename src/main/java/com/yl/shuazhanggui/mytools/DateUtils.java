/*
 * Formats and parses dates in the default time zone; each call builds its own SimpleDateFormat, so
 * no formatter is shared between threads.
 */
package com.yl.shuazhanggui.mytools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Midnight (00:00:00.000) of the day of the given date, in milliseconds. */
    public static long getDateToTime(Date date) {
        // Only the time fields are zeroed, so 14:35:20.500 becomes 00:00:00.000 of the same
        // calendar day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Parses yyyy-MM-dd HH:mm:ss. */
    public static Date strToDateLong(String strDate) throws ParseException {
        // Throws ParseException when the text does not match; SimpleDateFormat is lenient by
        // default, so out-of-range fields such as month 13 roll over instead of failing.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
    }
}
