package com.yl.shuazhanggui.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.yl.shuazhanggui.debug.HttpPath;
import com.yl.shuazhanggui.myView.BToast;

import standin.landi.LandiDevice;
import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Base of every screen: keeps the account cache and toasts ready, logs analytics events and shows
 * messages from any thread.
 */
public class BaseActivity extends FragmentActivity {

    /** Set before a screen finishes itself. */
    public static boolean finishcalled = false;

    /** True while the scanner is open for this screen. */
    public boolean cam = false;

    /** SUNMI print service, once bound through connService. */
    public IWoyouService woyouService;

    public ICallback mCallback = new ICallback.Stub() {
        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
        }

        @Override
        public void onReturnString(String value) throws RemoteException {
        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {
        }
    };

    public ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CacheInstance.getInstance().init(this);
        BToast.init(this);
    }

    /** Binds the Landi device service that PrinterImpl prints through. */
    protected void bindDeviceService() {
        LandiDevice.bind(this);
    }

    protected void unbindDeviceService() {
        LandiDevice.unbind();
    }

    /** Analytics event; logged only. */
    public void onevent(String eventId) {
        if (HttpPath.isDebug) Log.d("onevent", eventId);
    }

    /** Shows a message on the UI thread; kind 0 "printing", 1 error, 3 result, or a Toast length. */
    public void showMessage(final String msg, final int kind) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, kind == Toast.LENGTH_LONG || kind == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
