/*
 * Stand-in for the SUNMI print service (package woyou.aidlservice.jiuiv5) behind IWoyouService.
 * It prints nothing: text lands as lines and each bitmap as "[bitmap WxH]", in order, in the
 * static list `printed`; font sizes, init and line wraps are not recorded. Each call reports
 * success through the callback. A run hands an instance to Robolectric as the bound binder.
 */
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.List;

import standin.PrintedLines;

public class RecordingWoyouService extends IWoyouService.Stub {

    public static final List<String> printed = PrintedLines.newList();

    @Override
    public void printerInit(ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public void setFontSize(float fontsize, ICallback callback) throws RemoteException {
        done(callback);
    }

    @Override
    public void printText(String text, ICallback callback) throws RemoteException {
        PrintedLines.add(printed, text);
        done(callback);
    }

    @Override
    public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
        printed.add("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
        done(callback);
    }

    @Override
    public void lineWrap(int n, ICallback callback) throws RemoteException {
        done(callback);
    }

    private void done(ICallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }
}
