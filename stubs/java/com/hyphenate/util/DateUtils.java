// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): time formatting.
package com.hyphenate.util;

import java.util.Locale;

public class DateUtils {

    /** Milliseconds as "mm:ss", e.g. 65000 gives "01:05". */
    public static String toTime(int time) {
        time /= 1000;
        return String.format(Locale.US, "%02d:%02d", time / 60, time % 60);
    }
}
