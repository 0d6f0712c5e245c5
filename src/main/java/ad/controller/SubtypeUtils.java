/*
 * Builds the layout extra value for a language key and makes a language the keyboard's current
 * input method subtype. updateSubtype first stores "key:extraValue" under the preference
 * "subtype". It then hands a keyboard-mode subtype to the service InputManager holds, which
 * KeyboardService registers when it creates its input view.
 */
package ad.controller;

import android.content.ComponentName;
import android.view.inputmethod.InputMethodSubtype;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.KeyboardService;

/**
 * The keyboard's subtype: a language key with an extra value naming its layout.
 */
public class SubtypeUtils {

    public static String getExtraValue(String key) {
        // The result has the form KeyboardLayoutSet=<value>, where the value is the one chosen for
        // the language found by key.
        return "KeyboardLayoutSet=" + LanguageManager.getLanguageValue(LanguageManager.findLanguage(key));
    }

    /**
     * Makes the language the keyboard's current subtype: kept in preferences for the keyboard and
     * passed to the system.
     */
    public static void updateSubtype(String key, String extraValue) {
        PreferenceStore.getInstance(IMEManager.app).putString("subtype", key + ":" + extraValue);
        KeyboardService service = InputManager.getInstance().getService();
        InputMethodSubtype subtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale(key)
                .setSubtypeMode("keyboard")
                .setSubtypeExtraValue(extraValue)
                .build();
        // The id is the short flattened name of KeyboardService in this package, so the switch
        // stays on this input method and changes only its subtype.
        service.switchInputMethod(new ComponentName(service, KeyboardService.class).flattenToShortString(), subtype);
    }
}
