/*
 * Singleton around one OkHttpClient. The three public methods build a Request, adding a bearer
 * header through builder when asked and jwtToken is set, and pass it to request. request posts
 * onRequestBefore to the main thread, enqueues the call, and when it completes posts exactly one
 * of onFail, onError or onSuccess there. parse picks the target type from the callback's generic
 * superclass, and a String target returns the raw body.
 */
package com.yl.shuazhanggui.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 2 wrapper: form posts, gets and JSON posts whose replies are parsed with Gson and handed
 * to a {@link FBSimpleCallBack} on the main thread.
 */
public class OkHttpHelper {

    /**
     * getInstance is synchronized, so concurrent first calls still build only one client.
     */
    private static OkHttpHelper instance;

    /** JWT of the platform API, sent as a bearer token once it is set. */
    public String jwtToken;

    /**
     * All requests share this client, its connection pool and the timeouts set in the constructor.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpHelper() {
        // Exceeding either timeout ends in onFail with the IOException.
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static synchronized OkHttpHelper getInstance() {
        if (instance == null) {
            instance = new OkHttpHelper();
        }
        return instance;
    }

    /** Form post; null values are left out. */
    public <T> void post(String url, Map<String, ?> params, FBSimpleCallBack<T> callBack) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // Tracks whether any field was added; with a null map or only null values an empty
        // url-encoded body is built directly instead of the form.
        boolean empty = true;
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Values are sent as String.valueOf, so Integer 5 becomes "5".
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    empty = false;
                }
            }
        }
        RequestBody body = empty ? RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "") : form.build();
        // Form posts and raw posts always ask for the token.
        request(builder(url, true).post(body).build(), callBack);
    }

    /** Get; {@code withToken} sends the JWT. */
    public <T> void get(String url, boolean withToken, Context context, FBSimpleCallBack<T> callBack) {
        request(builder(url, withToken).get().build(), callBack);
    }

    /** Post of a raw body: JSON when {@code json} is true. */
    public <T> void post(String url, boolean json, String body, Context context, FBSimpleCallBack<T> callBack) {
        MediaType type = MediaType.parse(json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        request(builder(url, true).post(RequestBody.create(type, body)).build(), callBack);
    }

    private Request.Builder builder(String url, boolean withToken) {
        Request.Builder builder = new Request.Builder().url(url);
        // With withToken true but jwtToken still null, the request goes without an Authorization
        // header.
        if (withToken && jwtToken != null) {
            builder.header("Authorization", "Bearer " + jwtToken);
        }
        return builder;
    }

    private <T> void request(final Request request, final FBSimpleCallBack<T> callBack) {
        // onRequestBefore is posted rather than called, so it runs on the main thread but may run
        // after the call has started.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onRequestBefore(request);
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request req, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(req, e);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read in full on OkHttp's thread before the status check, and a
                // non-2xx reply skips parsing.
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    // A status of 500 gives onError with code 500, a message ending in 500 and a
                    // null exception.
                    deliverError(callBack, response, "服务器错误：" + response.code(), null);
                    return;
                }
                final T result;
                try {
                    result = parse(body, callBack);
                } catch (final Exception e) {
                    deliverError(callBack, response, "数据解析错误", e);
                    return;
                }
                // Gson returns null for an empty body, which is reported as a parse error; with a
                // String target an empty body still reaches onSuccess.
                if (result == null) {
                    deliverError(callBack, response, "数据解析错误", null);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(response, result);
                    }
                });
            }
        });
    }

    private <T> void deliverError(final FBSimpleCallBack<T> callBack, final Response response, final String msg, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(response, response.code(), msg, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String body, FBSimpleCallBack<T> callBack) {
        Type type = String.class;
        // Only a direct subclass that names the type, as in new FBSimpleCallBack<Foo>(context)
        // {...}, yields a ParameterizedType; otherwise the target stays String.
        Type superclass = callBack.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        // For String the body is not parsed, so even non-JSON text reaches onSuccess.
        if (type == String.class) {
            return (T) body;
        }
        return gson.fromJson(body, type);
    }
}
