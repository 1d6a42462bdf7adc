package com.yl.shuazhanggui.mytools;

import android.os.SystemClock;

/**
 * Guards buttons against repeated taps: isFastClick returns true when the action may proceed,
 * that is when at least one second has passed since the last call that returned true.
 */
public class ClickIntervalUtils {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public static boolean isFastClick() {
        long curClickTime = SystemClock.uptimeMillis();
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }
}
