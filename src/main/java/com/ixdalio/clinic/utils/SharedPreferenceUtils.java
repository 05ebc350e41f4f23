/*
 * Stores and reads single string values in a private preferences file chosen by name.
 */
package com.ixdalio.clinic.utils;

import android.content.Context;

/**
 * String values in the named shared preferences file.
 */
public class SharedPreferenceUtils {

    public static void setStringSP(Context context, String fileName, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following getStringSP already sees the value.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getStringSP(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
