package com.ixdalio.clinic.jsmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * WebView with the JavaScript bridge. The page calls Java through the interface "MNBridgeNative"
 * (put there by the asset mn_bridge.js, which is injected when each page finishes loading); the
 * call runs on the main thread in the handler registered under its name ("" is the default
 * handler), and the callback's string goes back to the page's callback id.
 */
public class BridgeWebView extends WebView {

    private static final String BRIDGE_JS = "mn_bridge.js";
    /**
     * dispatch reads this map on the main thread, so register handlers from the main thread.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Bridge calls arrive on a WebView background thread, while evaluateJavascript and the
     * handlers must run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are false until set, so pull-to-refresh stays off until the page is allowed it.
     */
    private boolean canPullDown;
    private boolean canPullUp;
    /**
     * The page's params, read by the page as MNBridge.params.
     */
    public String params = "";

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Exposes JsInterface's @JavascriptInterface methods to every page as the global
        // MNBridgeNative.
        addJavascriptInterface(new JsInterface(), "MNBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load in this view, so each new page gets MNBridge again.
                // If the asset cannot be read, an empty script is evaluated.
                callJs(readBridgeJs());
            }
        });
    }

    public void register(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Delivers a message to the handler the page gave to MNBridge.registerHandler.
     */
    public void send(String data) {
        // JSONObject.quote makes data a quoted, escaped JS string literal, so quotes or newlines
        // in it cannot break the call.
        callJs("MNBridge._receive(" + JSONObject.quote(data) + ")");
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    public boolean isCanPullDown() {
        return canPullDown;
    }

    public boolean isCanPullUp() {
        return canPullUp;
    }

    void dispatch(String handlerName, String data, final String callbackId) {
        CallBackFunction callback = null;
        // A null or empty id gives the handler a null callback, and no answer goes back.
        if (callbackId != null && !callbackId.isEmpty()) {
            callback = new CallBackFunction() {
                @Override
                public void onCallBack(String result) {
                    callJs("MNBridge._callback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(result) + ")");
                }
            };
        }
        // A null name selects the default handler registered under "".
        BridgeHandler handler = handlers.get(handlerName == null ? "" : handlerName);
        if (handler == null) {
            // An unknown name is answered with MNWEB_ERROR_PLUGIN through a plain BridgeHandler's
            // callbackFail.
            new BridgeHandler().callbackFail(callback, BridgeHandler.MNWEB_ERROR_PLUGIN, BridgeHandler.MNWEB_ERROR_OK, "");
            return;
        }
        handler.handler(data, callback);
    }

    private void callJs(final String js) {
        // Evaluates at once on the main thread; from any other thread the call is queued to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(js, null));
        }
    }

    private String readBridgeJs() {
        try (Scanner scanner = new Scanner(getContext().getAssets().open(BRIDGE_JS), "UTF-8")) {
            // \A matches only at the start of the input, so next() returns the whole file as one
            // token. An empty file throws and yields "".
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public class JsInterface {
        /**
         * Called by the page (off the main thread); callbackId is empty when the page wants no
         * answer.
         */
        @JavascriptInterface
        public void call(final String handlerName, final String data, final String callbackId) {
            // Returns to JavaScript at once with no result; the answer comes later through the
            // callback id.
            mainHandler.post(() -> dispatch(handlerName, data, callbackId));
        }

        @JavascriptInterface
        public String getParams() {
            // Called on the bridge thread, so params should be set before the page loads.
            return params;
        }
    }
}
