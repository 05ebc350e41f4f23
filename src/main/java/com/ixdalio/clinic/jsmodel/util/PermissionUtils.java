/*
 * Checks a set of runtime permissions and reports the outcome through a two-method callback. It
 * also interprets the grant array returned to a permission request. Nothing is requested here:
 * callers receive onDenied with the missing permissions and must request them themselves.
 */
package com.ixdalio.clinic.jsmodel.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static void checkPermission(Activity activity, String[] permissions, CheckPermissionCallBack callBack){
        // A null or empty array counts as nothing to check, so onAllGranted fires straight away.
        if(permissions == null || permissions.length == 0){
            callBack.onAllGranted();
            return;
        }
        List<String> result = new ArrayList<String>();

        for(int i=0;i < permissions.length;i++){
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(activity,
                    permissions[i]);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                result.add(permissions[i]);
            }
        }
        // Denied permissions keep their input order, and a denied duplicate in the input appears
        // twice.
        if(result.size() != 0){
            callBack.onDenied(result.toArray(new String[0]));
        }else{
            callBack.onAllGranted();
        }
    }

    /**
     * True when every requested permission was granted; a cancelled request (no results) is not.
     */
    public static boolean allGranted(int[] grantResults){
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    public interface CheckPermissionCallBack{
        void onAllGranted();
        void onDenied(String[] deniedPermissions);
    }
}
