/*
 * Routes JSON requests from a web bridge to handler methods on subclasses by reflection, and
 * answers through a callback with a JSON envelope of error, subError, errMsg and data. Subclasses
 * add public methods taking a JSONObject and a CallBackFunction, may check required keys with
 * checkParams, and reply with callbackSuccess or callbackFail. The lifecycle and result hooks are
 * empty here for subclasses to override. The public webView and fragment fields are not assigned
 * in this class.
 */
package com.ixdalio.clinic.jsmodel;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeHandler {

    /**
     * Codes sent in the "error" field; MNWEB_ERROR_OK (0) also fills "subError" in every reply
     * built here.
     */
    public static final int MNWEB_ERROR_OK = 0;
    public static final int MNWEB_ERROR_PARAM = 1;
    public static final int MNWEB_ERROR_METHOD_NOT_FOUND = 2;
    public static final int MNWEB_ERROR_UNKNOWN = 3;
    public static final int MNWEB_ERROR_PLUGIN = 10;

    public BridgeWebView      webView;
    public MNWebViewFragment  fragment;
    private static String TAG = "BridgeHandler";

    // Dispatches the call by reflection to a public method named by "method",
    // passing the "data" object and the callback. A request that is not JSON or lacks "method" or
    // "data" is answered with a parameter error, a method that throws with an unknown error.
    protected void handler(String dataString, CallBackFunction function) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(dataString);
            String methodName = jsonObject.getString("method");

            if (methodName == null) {
                Log.e(TAG, "Parameter error, method missed!");
                callbackFail(function, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
                return;
            }

            // getMethod finds only public methods, inherited ones included, whose parameters are
            // exactly JSONObject then CallBackFunction; for example {"method":"scan","data":{}}
            // needs a public scan(JSONObject, CallBackFunction).
            Class[] types = {JSONObject.class, CallBackFunction.class};
            try {
                final Method method = getClass().getMethod(methodName, types);
                if (null == method) {
                    callbackFail(function, MNWEB_ERROR_METHOD_NOT_FOUND, MNWEB_ERROR_OK, "");
                    return;
                }
                // An exception thrown inside the target method arrives wrapped by invoke, so it
                // falls to the generic branch with MNWEB_ERROR_UNKNOWN, even when it is a
                // JSONException.
                method.invoke(this, jsonObject.getJSONObject("data"), function);
            } catch (final NoSuchMethodException e) {
                e.printStackTrace();
                System.out.println("Exception getting method: " + methodName + "." );
                callbackFail(function, MNWEB_ERROR_METHOD_NOT_FOUND, MNWEB_ERROR_OK, "");
            } catch (final JSONException e) {
                e.printStackTrace();
                callbackFail(function, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
            } catch (final Exception e) {
                e.printStackTrace();
                System.out.println("Exception getting method: " + methodName + "." );
                callbackFail(function, MNWEB_ERROR_UNKNOWN, MNWEB_ERROR_OK, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackFail(function, MNWEB_ERROR_PARAM, MNWEB_ERROR_OK, "");
        }
    }

    /**
     * Returns true only if every key exists; an empty list passes, and a key holding
     * JSONObject.NULL counts as present.
     */
    protected boolean checkParams(JSONObject data, ArrayList<String> keys) {
        for(int i = 0; i < keys.size(); i++) {
            if (data.has(keys.get(i))) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * With a null callback nothing is sent; the empty "data" object gives failures the same shape
     * as successes.
     */
    protected void callbackFail(CallBackFunction function, int error, int subError, String errMsg) {
        if (null == function) {
            return;
        }
        try {
            JSONObject ret = new JSONObject();
            ret.put("error", error);
            ret.put("subError", subError);
            ret.put("errMsg", errMsg);
            ret.put("data", new JSONObject());
            function.onCallBack(ret.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The given data goes into the envelope unchanged, with error and subError 0 and an empty
     * errMsg.
     */
    protected void callbackSuccess(CallBackFunction function, JSONObject data) {
        if (null == function) {
            return;
        }
        try {
            JSONObject ret = new JSONObject();
            ret.put("error", MNWEB_ERROR_OK);
            ret.put("subError", MNWEB_ERROR_OK);
            ret.put("errMsg", "");
            ret.put("data", data);
            function.onCallBack(ret.toString());
        } catch (JSONException e) {
            Log.d(TAG, "return callback exception!!!!");
            e.printStackTrace();
        }
    }

    /**
     * Empty hooks that subclasses override to take part in permission results and the host
     * lifecycle.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    protected void onCreate() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
    }
    public void onActivityResult(int request, int result, Intent data) {

    }
}
