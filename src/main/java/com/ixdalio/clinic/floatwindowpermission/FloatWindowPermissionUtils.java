package com.ixdalio.clinic.floatwindowpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限 (draw over other apps).
 */
public class FloatWindowPermissionUtils {

    /** Whether the app may show overlay windows; always true before Android 6.0. */
    public static boolean checkPermission(Context context) {
        // From Android 6.0 (M) the overlay permission is a user setting that has to be checked at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /** Opens the system page where the user grants this app the overlay permission (Android 6.0+). */
    public static void applyPermission(Activity activity) {
        // The package Uri opens this app's own entry. The grant does not come back as a result, so
        // call checkPermission again when the user returns.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }
}
