/*
 * Saves and reads page string values in the shared preferences file named by
 * DefaultHandler.PREFS_NAME. Each key gets DefaultHandler.LOCAL_STORAGE_KEY_PREFIX added in front.
 */
package com.ixdalio.clinic.jsmodel;

import com.ixdalio.clinic.App;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;

public class LocalStorageUtils {

    /**
     * Returns false only when the preference write throws.
     */
    public static boolean setLocalStorageWithKey(String key, String data) {
        try {
            SharedPreferenceUtils.setStringSP(App.getInstance(), DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + key, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getLocalStorageWithKey(String key) {
        return SharedPreferenceUtils.getStringSP(App.getInstance(), DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + key, "");
    }

}
