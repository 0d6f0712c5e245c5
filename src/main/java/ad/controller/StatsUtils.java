/*
 * Writes each usage event to the Android log at info level. The map and page forms turn their
 * value into text and pass it through the string form.
 */
package ad.controller;

import android.util.Log;

import java.util.Map;

/**
 * Usage events. Each one is recorded in the log under the tag "Stats", as "event: value".
 */
public class StatsUtils {

    public static void onEvent(String event, String value) {
        Log.i("Stats", event + ": " + value);
    }

    public static void onEvent(String event, Map<String, String> values) {
        // A null map is logged as the text null.
        onEvent(event, String.valueOf(values));
    }

    public static void onShow(String name) {
        onEvent("show", name);
    }

    public static void onPageResume(int page) {
        onEvent("page_resume", String.valueOf(page));
    }
}
