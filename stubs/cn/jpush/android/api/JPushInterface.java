// Stand-in for the JPush SDK's JPushInterface: an in-process push service. It keeps the alias
// and whether push is stopped, answers setAlias on the main thread, and pushMessage (a run-play
// call standing for JPush's server) delivers a custom message to the app as JPush's
// MESSAGE_RECEIVED broadcast, unless push is stopped.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "message";

    private static String alias;
    private static boolean stopped;

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        // Always answers 0 here; JPush can report non-zero error codes.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.gotResult(0, newAlias, null);
            }
        });
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Run-play: JPush's server pushing a custom message to this app. Does nothing while stopped. */
    public static void pushMessage(Context context, String message) {
        if (stopped) {
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
