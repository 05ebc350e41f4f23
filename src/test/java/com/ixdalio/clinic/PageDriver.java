package com.ixdalio.clinic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalio.clinic.apiserver.ClinicApiServer;
import com.ixdalio.clinic.jsmodel.BridgeWebView;
import com.ixdalio.clinic.jsmodel.MNWebViewActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: opens pages the way the app does and calls the bridge the way mn_bridge.js does
 * (MNBridgeNative.call(handlerName, data, callbackId)), reading what native code evaluates on the
 * page.
 */
public final class PageDriver {
    /**
     * One counter for the whole run, so callback ids from different pages never match.
     */
    private static int nextCallbackId;

    private PageDriver() {
    }

    /** Opens MNWebViewActivity with the "data" extra, as LoadingActivity and openWebViewController do. */
    public static MNWebViewActivity open(String dataJson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MNWebViewActivity.class);
        intent.putExtra("data", dataJson);
        return open(intent);
    }

    public static <T extends Activity> T open(Intent intent) {
        Class<T> type = classOf(intent);
        // setup() brings the activity to resumed. idle() then runs the work it posted, such as
        // loading the page.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> Class<T> classOf(Intent intent) {
        try {
            // getComponent() is null for an implicit intent, which throws NullPointerException
            // here. Only explicit intents can be opened.
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when the activity started nothing.
        return intent == null ? null : PageDriver.<T>open(intent);
    }

    public static BridgeWebView webView(Activity activity) {
        return activity.findViewById(R.id.mn_web_view);
    }

    /**
     * Makes a bridge call and returns the answer the page's callback got, or null when none came.
     */
    public static JSONObject call(BridgeWebView webView, String handlerName, String method, JSONObject data) throws Exception {
        // A null data argument is sent as an empty JSON object.
        return answer(webView, callLater(webView, handlerName, method, data == null ? new JSONObject() : data));
    }

    /**
     * Makes a bridge call whose answer comes later (after another screen, say) and returns its
     * callback id, for answer().
     */
    public static String callLater(BridgeWebView webView, String handlerName, String method, JSONObject data) throws Exception {
        // Message shape {"method":...,"data":...}, passed as a string like the page passes it.
        String message = new JSONObject().put("method", method).put("data", data).toString();
        String id = "cb" + (++nextCallbackId);
        // The bridge object is the one registered on the WebView under the name MNBridgeNative.
        BridgeWebView.JsInterface bridge = (BridgeWebView.JsInterface) shadowOf(webView).getJavascriptInterface("MNBridgeNative");
        bridge.call(handlerName, message, id);
        // Idling lets any answer the handler posts to the main thread be evaluated before
        // returning.
        idle();
        return id;
    }

    /** The answer for callbackId if it is the last thing evaluated on the page. */
    public static JSONObject answer(BridgeWebView webView, String callbackId) throws Exception {
        String[] args = lastArgs(webView, "MNBridge._callback(");
        // Only the last evaluated script is read. If anything else was evaluated after the
        // callback, this returns null even though an answer came.
        if (args == null || !args[0].equals(callbackId)) {
            return null;
        }
        return new JSONObject(args[1]);
    }

    /** The last message that native code sent to the page with send(), or null. */
    public static JSONObject lastSent(BridgeWebView webView) throws Exception {
        String[] args = lastArgs(webView, "MNBridge._receive(");
        return args == null ? null : new JSONObject(args[0]);
    }

    private static String[] lastArgs(BridgeWebView webView, String prefix) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The script must start with prefix and end with the closing parenthesis. For example,
        // MNBridge._callback("cb3","{}") yields the arguments "cb3" and "{}".
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        // the arguments are JSON string literals: parse them as a JSON array
        org.json.JSONArray args = new org.json.JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]");
        String[] out = new String[args.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = args.getString(i);
        }
        return out;
    }

    /** Starts the clinic API replacement server on a free port and points the app at it. */
    public static ClinicApiServer startApiServer() {
        // Port 0 lets the server choose a free port. server.port() is the one it got.
        ClinicApiServer server = ClinicApiServer.start(0);
        System.setProperty("clinic.api.base", "http://127.0.0.1:" + server.port());
        return server;
    }

    public static void stopApiServer(ClinicApiServer server) {
        server.stop();
        // The property is cleared so later tests use the app's default API base.
        System.clearProperty("clinic.api.base");
    }

    /** A text message, as TextMessage builds one. */
    public static TIMMessage textMessage(String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        return msg;
    }

    /** Another user sends text to the logged-in one through the IM. */
    public static void receive(String from, String text) {
        // C2C delivers it as a one-to-one message. The idle lets main-thread observers such as
        // PushUtil run.
        TIMManager.getInstance().receiveMessage(from, TIMConversationType.C2C, textMessage(text));
        idle();
    }

    /** Idles the main looper until done holds, for answers that come from other threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 20 s in total, sleeping 20 ms between polls so other threads can post their
        // results.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Fails the test instead of hanging when done never holds.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }

    /** The text of the latest toast made by MNBaseActivity.toastInfo (a custom view), or null. */
    public static String toastInfoText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads R.id.tv_content from the toast's custom view. A toast without that view throws
        // NullPointerException.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    public static void idle() {
        // Runs what is queued on the main looper for now. Delayed posts need idleMainLooper with a
        // duration.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
