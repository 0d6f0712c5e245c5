/*
 * Debug logging under the fixed tag "DebugLog"; a null message is logged as "null".
 */
package ad.controller;

import android.util.Log;

public class DebugLog {

    public static void log(String msg) {
        Log.d("DebugLog", String.valueOf(msg));
    }
}
