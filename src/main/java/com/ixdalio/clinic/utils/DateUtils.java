/*
 * Formats a count of seconds as a countdown clock string.
 */
package com.ixdalio.clinic.utils;

import java.util.Locale;

public class DateUtils {

    /**
     * seconds as "mm:ss", or "hh:mm:ss" from one hour on.
     */
    public static String getCountDownTimeStr(int seconds) {
        int hours = seconds / 3600;
        // Example: 3725 gives hours 1, minutes 2, seconds 5, so 01:02:05; 125 gives 02:05.
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}
