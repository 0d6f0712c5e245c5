/*
 * Writes debug log lines, under the tag "AdLog" unless a tag is given.
 */
package ad.controller;

import android.util.Log;

public class AdLog {

    public static void log(String msg) {
        log("AdLog", msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
