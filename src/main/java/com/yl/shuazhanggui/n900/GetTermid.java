/*
 * Process-wide static holder for the terminal number, null until something assigns it.
 */
package com.yl.shuazhanggui.n900;

/**
 * 终端号（Newland 终端）
 */
public class GetTermid {
    public static String id;
}
