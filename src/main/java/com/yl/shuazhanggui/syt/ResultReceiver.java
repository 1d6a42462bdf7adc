package com.yl.shuazhanggui.syt;

import android.app.Activity;

/**
 * 发起收银通交易的界面，交易前由调用方设置
 */
public class ResultReceiver {
    public static Activity act;
}
