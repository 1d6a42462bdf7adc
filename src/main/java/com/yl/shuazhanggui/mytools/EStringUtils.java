package com.yl.shuazhanggui.mytools;

public class EStringUtils {

    /** True when the text is not null and holds more than white space. */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
}
