package com.yl.shuazhanggui.mytools;

/**
 * 蓝牙打印机连接用的提示文字和消息号
 */
public class Global {

    public static final String toast_connecting = "正在连接";
    public static final String toast_success = "连接成功";
    public static final String toast_fail = "连接失败";

    /** WorkService 发给各 Handler 的连接结果消息，arg1 为 1 表示成功 */
    public static final int MSG_CONNECT_RESULT = 100005;
}
