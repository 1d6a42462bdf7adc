/*
 * onCreate starts one WorkThread shared by the whole process and stores the application context in
 * a static field. Screens register Handlers, and WorkThread calls notifyHandlers to post connect
 * results to each of them.
 */
package com.yl.shuazhanggui.mytools;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙打印机服务：创建并持有蓝牙打印线程 workThread，把连接结果发给登记的 Handler
 */
public class WorkService extends Service {

    public static WorkThread workThread;
    /** 应用 Context，供打印线程弹提示用 */
    public static Context context;

    /**
     * CopyOnWriteArrayList lets handlers be added or removed while notifyHandlers iterates on the
     * print thread.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // workThread is static, so a recreated service reuses the thread already running.
        if (workThread == null) {
            workThread = new WorkThread();
            workThread.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public static void delHandler(Handler handler) {
        handlers.remove(handler);
    }

    static void notifyHandlers(int what, int arg1) {
        for (Handler handler : handlers) {
            // Each message carries what and arg1; arg2 is always 0.
            handler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }
}
