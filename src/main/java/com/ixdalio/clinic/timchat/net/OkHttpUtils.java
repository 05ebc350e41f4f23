/*
 * Sends form POSTs to the clinic API and reduces each answer to a single success or failure call
 * on a NetCallBack. A lazily created singleton shares one OkHttpClient. Each call builds a form
 * body, swaps in the configured base if there is one, and enqueues the request. The body is read
 * and the response closed before the result code is checked, so the callback never holds an open
 * response.
 */
package com.ixdalio.clinic.timchat.net;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts forms to the clinic API. The API answers {"resultCode":"0","resultInfo":"...","Data":{...}};
 * "0" is success. The system property clinic.api.base (e.g. http://127.0.0.1:8090), when set,
 * replaces the scheme and host of every url.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * Posts form asynchronously; callBack is called on an OkHttp thread.
     */
    public void doPostWithThread(String url, Map<String, String> form, final NetCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(toBase(url)).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.callBackFailed("网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject result;
                try {
                    result = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    callBack.callBackFailed("服务器返回数据错误");
                    return;
                } catch (IOException e) {
                    // An error while reading the body is reported the same way as a network
                    // failure.
                    onFailure(call, e);
                    return;
                } finally {
                    // Runs on every path, including both early returns, so the response is always
                    // closed.
                    response.close();
                }
                if ("0".equals(result.optString("resultCode"))) {
                    JSONObject data = result.optJSONObject("Data");
                    // A success without Data passes an empty object, so callers need no null
                    // check.
                    callBack.callBackSuccess(data != null ? data : new JSONObject());
                } else {
                    callBack.callBackFailed(result.optString("resultInfo"));
                }
            }
        });
    }

    private static String toBase(String url) {
        String base = System.getProperty("clinic.api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        // Finds the first slash after "://" and keeps everything from there: the path and the
        // query.
        return base + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }
}
