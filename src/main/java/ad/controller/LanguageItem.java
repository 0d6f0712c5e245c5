/*
 * Immutable holder built by LanguageManager from the string arrays; no field changes after
 * construction.
 */
package ad.controller;

/**
 * A keyboard language: its key (a locale), its name and the values (layouts) it can take.
 */
public class LanguageItem {

    private final String key;

    private final String name;

    private final String[] values;

    public LanguageItem(String key, String name, String[] values) {
        this.key = key;
        this.name = name;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the array itself, so a caller that writes into it changes this item.
     */
    public String[] getValues() {
        return values;
    }
}
