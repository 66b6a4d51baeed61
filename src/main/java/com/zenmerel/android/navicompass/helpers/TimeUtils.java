/*
 * Formats times as text and reads the system clock. Each call builds a new SimpleDateFormat with
 * US locale and the default time zone, so no formatter is shared between calls. formatDate and
 * formatTimestamp behave the same way.
 */
package com.zenmerel.android.navicompass.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    public static String formatDate(long timeMillis, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(new Date(timeMillis));
    }

    public static String formatTimestamp(long timeMillis, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(new Date(timeMillis));
    }

    // Start and end time in milliseconds
    public static String formatElapsed(long startMillis, long endMillis, int timeFormat) {
        // Integer division drops partial seconds, and hours wrap at 24. For example, 90,061,000 ms
        // is 90,061 s, which gives 1 s, 1 min and 25 h mod 24, so the output is 01:01:01.
        long elapsedSeconds = (endMillis - startMillis) / 1000;
        long seconds = elapsedSeconds % 60;
        long minutes = (elapsedSeconds / 60) % 60;
        long hours = (elapsedSeconds / (60 * 60)) % 24;

        // Format 1 includes seconds; any other value shows only hours and minutes, so 3,725 s
        // gives 01:02.
        if (timeFormat == 1) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", hours, minutes);
        }
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static String formatNow(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(new Date(now()));
    }
}
