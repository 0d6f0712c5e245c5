/*
 * Every lookup rebuilds the language list from resources, so nothing is cached and a resource
 * change shows on the next call. Stored choices are plain strings keyed by language key, read and
 * written through PreferenceStore.
 */
package ad.controller;

import android.content.res.Resources;
import android.text.TextUtils;

import com.baidu.simeji.IMEManager;
import com.baizhuan.keyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's languages, listed in res/values/strings.xml. The current language and each
 * language's chosen value are kept in preferences.
 */
public class LanguageManager {

    public static List<LanguageItem> getEnabledLanguages() {
        Resources res = IMEManager.app.getResources();
        String[] keys = res.getStringArray(R.array.language_keys);
        String[] names = res.getStringArray(R.array.language_names);
        String[] values = res.getStringArray(R.array.language_values);
        List<LanguageItem> languages = new ArrayList<>();
        // The three arrays are paired by index; names and values must be at least as long as keys.
        // Each value entry is comma separated: "a,b" gives two options.
        for (int i = 0; i < keys.length; i++) {
            languages.add(new LanguageItem(keys[i], names[i], values[i].split(",")));
        }
        return languages;
    }

    /**
     * The stored language, or the first one.
     */
    public static LanguageItem getCurrentLanguage() {
        LanguageItem language = findLanguage(store().getString("current_language", ""));
        // A stored key no longer in the list falls back to the first language; an empty list would
        // throw here.
        return language != null ? language : getEnabledLanguages().get(0);
    }

    public static void setCurrentLanguage(LanguageItem language) {
        // Only the key is stored, so getCurrentLanguage rebuilds the item from resources.
        store().putString("current_language", language.getKey());
    }

    public static LanguageItem findLanguage(String key) {
        for (LanguageItem language : getEnabledLanguages()) {
            if (TextUtils.equals(language.getKey(), key)) {
                return language;
            }
        }
        return null;
    }

    public static String getDisplayName(LanguageItem language) {
        return language.getName();
    }

    public static String[] getValueOptions(LanguageItem language) {
        return language.getValues();
    }

    /**
     * The chosen value, or the language's first one.
     */
    public static String getLanguageValue(LanguageItem language) {
        // The stored value is returned as is, even if it is no longer among the options.
        return store().getString("language_value_" + language.getKey(), language.getValues()[0]);
    }

    public static void setLanguageValue(LanguageItem language, String value) {
        store().putString("language_value_" + language.getKey(), value);
    }

    private static PreferenceStore store() {
        return PreferenceStore.getInstance(IMEManager.app);
    }
}
