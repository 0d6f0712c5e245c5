/*
 * Writes a message to the Android log at verbose level under the caller's tag.
 */
package ad.controller;

import android.util.Log;

public class TraceLog {

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }
}
