/*
 * Shows each terminal answer as a long toast on the activity in act, posting to that activity's UI
 * thread so answers may come from any thread; act must be set before any answer arrives.
 */
package com.yl.shuazhanggui.syt;

import android.app.Activity;
import android.widget.Toast;

/**
 * 收银通应答的接收者：发起交易的界面 act 由调用方在交易前设置，终端的应答提示在该界面上
 */
public class ResultReceiver {
    public static Activity act;

    /** 终端应答（如“交易成功”或失败原因），在主线程提示 */
    static void onReceive(final String answer) {
        final Activity activity = act;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, answer, Toast.LENGTH_LONG).show();
            }
        });
    }
}
