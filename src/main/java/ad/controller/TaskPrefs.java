/*
 * Reads and writes the task centre's flags and values in the app's PreferenceStore, each under its
 * own fixed key. Every call fetches the store through IMEManager.app, so none may run before the
 * application has set it. Flags read false, and the last video time reads 0, until they are first
 * written.
 */
package ad.controller;

import com.baidu.simeji.IMEManager;

/**
 * What the task centre remembers between starts.
 */
public class TaskPrefs {

    /**
     * Looked up on each call rather than kept in a field.
     */
    private static PreferenceStore store() {
        return PreferenceStore.getInstance(IMEManager.app);
    }

    public static boolean isInputGuideShown() {
        return store().getBoolean("input_guide_shown", false);
    }

    public static void setInputGuideShown(boolean shown) {
        store().putBoolean("input_guide_shown", shown);
    }

    public static boolean isKeyboardGuideDone() {
        return store().getBoolean("keyboard_guide_done", false);
    }

    public static void setKeyboardGuideDone(boolean done) {
        store().putBoolean("keyboard_guide_done", done);
    }

    public static boolean isVideoGuideShown() {
        return store().getBoolean("video_guide_shown", false);
    }

    public static void setVideoGuideShown(boolean shown) {
        store().putBoolean("video_guide_shown", shown);
    }

    public static void setBanned(boolean banned) {
        store().putBoolean("banned", banned);
    }

    public static void setUserName(String name) {
        store().putString("user_name", name);
    }

    /**
     * Returns whatever value setLastVideoTime stored; 0 means none was ever recorded.
     */
    public static long getLastVideoTime() {
        return store().getLong("last_video_time", 0);
    }

    public static void setLastVideoTime(long time) {
        store().putLong("last_video_time", time);
    }
}
