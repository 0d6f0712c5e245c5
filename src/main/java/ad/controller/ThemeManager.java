/*
 * Process-wide holder of the keyboard Theme and of the listeners that want it. The theme is made
 * from the application context the first time a listener asks to be told at once. Listeners are
 * kept in a plain list, so adding one twice keeps two entries and each remove drops one.
 */
package ad.controller;

import com.baidu.simeji.IMEManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    public interface Listener {
        void onThemeChanged(Theme theme);
    }

    private static ThemeManager instance;

    private final List<Listener> listeners = new ArrayList<>();

    private Theme theme;

    /**
     * synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * With notifyNow the listener gets the current theme at once.
     */
    public void addListener(Listener listener, boolean notifyNow) {
        listeners.add(listener);
        if (notifyNow) {
            // Created on first need rather than in the constructor, so getInstance can run before
            // IMEManager.app is set.
            if (theme == null) {
                theme = new Theme(IMEManager.app);
            }
            listener.onThemeChanged(theme);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
