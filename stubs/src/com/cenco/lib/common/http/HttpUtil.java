// Stand-in for the com.cenco.lib.common library (not served by any registry): only the members this app calls.
package com.cenco.lib.common.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Asynchronous HTTP over OkHttp; results are delivered to the callback on the main thread. */
public class HttpUtil {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, String> COMMON_HEADERS = new LinkedHashMap<String, String>();

    /** Adds headers sent with every later request; a later value for a name replaces the earlier. */
    public static void addCommonHeaders(HttpHeaders headers) {
        COMMON_HEADERS.putAll(headers.getHeaders());
    }

    public static <T> void get(String url, SimpleCallback<T> callback) {
        get(url, new HttpParams(), callback);
    }

    public static <T> void get(String url, HttpParams params, SimpleCallback<T> callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.getParams().entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(urlBuilder.build()), callback);
    }

    public static <T> void post(String url, HttpParams params, SimpleCallback<T> callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.getParams().entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(url).post(body.build()), callback);
    }

    private static <T> void send(Request.Builder request, final SimpleCallback<T> callback) {
        for (Map.Entry<String, String> header : COMMON_HEADERS.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        callback.onStart();
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, messageOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, "HTTP " + response.code());
                        return;
                    }
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(callback, messageOf(e));
                    return;
                } finally {
                    response.close();
                }
                T result;
                if (callback.type == String.class) {
                    @SuppressWarnings("unchecked")
                    T text = (T) body;
                    result = text;
                } else {
                    try {
                        result = new Gson().fromJson(body, callback.type);
                    } catch (JsonParseException e) {
                        deliverError(callback, messageOf(e));
                        return;
                    }
                }
                deliverSuccess(callback, result);
            }
        });
    }

    private static <T> void deliverSuccess(final SimpleCallback<T> callback, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
                callback.onFinish();
            }
        });
    }

    private static void deliverError(final SimpleCallback<?> callback, final String reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(reason);
                callback.onFinish();
            }
        });
    }

    private static String messageOf(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
