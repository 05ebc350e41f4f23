package com.ixdalio.clinic.timchat.net;

import org.json.JSONObject;

/**
 * Result of a clinic API request, called on an OkHttp thread (not the main thread).
 */
public interface NetCallBack {

    /** data is the "Data" object of a successful answer (empty when the answer has none). */
    void callBackSuccess(JSONObject data);

    /** msg is the server's "resultInfo", or a short text when the request itself failed. */
    void callBackFailed(String msg);
}
