package com.yl.shuazhanggui.okhttp;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Callback of {@link OkHttpHelper}. The body is parsed with Gson into T, read from the generic
 * superclass of the anonymous subclass. Every method is called on the main thread.
 */
public abstract class FBSimpleCallBack<T> {

    public FBSimpleCallBack(Context context) {
    }

    public abstract void onRequestBefore(Request request);

    public abstract void onFail(Request request, IOException e);

    public abstract void onSuccess(Response response, T t);

    public abstract void onError(Response response, int code, String msg, Exception e);
}
