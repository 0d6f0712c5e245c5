/*
 * Defines the language settings screen's row model and an adapter that marks rows as checked.
 * SubtypeItem gets a language's current value, and whether that value can change, from
 * LanguageManager. CheckedArrayAdapter builds each row the way ArrayAdapter does, then sets the
 * checked state of the row's android.R.id.text1 view.
 */
package com.baidu.simeji.settings;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;

import ad.controller.LanguageItem;
import ad.controller.LanguageManager;

/**
 * The keyboard's language settings screen; the language panel's More button opens it.
 */
public class InputMethodSubtypeSettingActivity extends AppCompatActivity {

    /**
     * A language row: its key, name and chosen value; fixedValue when it has no other value.
     */
    public static class SubtypeItem {
        public boolean selected;
        public String key;
        public String displayName;
        public String value;
        public boolean fixedValue;

        /**
         * Only value and fixedValue come from the language; selected, key and displayName keep
         * their defaults until the caller sets them.
         */
        public SubtypeItem(LanguageItem language) {
            value = LanguageManager.getLanguageValue(language);
            // With fewer than two options, for example zero or one, there is nothing to pick, so
            // the value is fixed.
            fixedValue = LanguageManager.getValueOptions(language).length < 2;
        }
    }

    /**
     * Marks the row whose item equals the checked value.
     */
    public static class CheckedArrayAdapter<T> extends ArrayAdapter<T> {
        /**
         * Compared with equals against each item, so a null here marks no row.
         */
        private final T checked;

        public CheckedArrayAdapter(Context context, T checked, int resource, int textViewResourceId, T[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.checked = checked;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout's text1 view must implement Checkable, or the cast fails. The state
            // is set on every call because a recycled row keeps its previous state.
            View view = super.getView(position, convertView, parent);
            ((Checkable) view.findViewById(android.R.id.text1)).setChecked(getItem(position).equals(checked));
            return view;
        }
    }
}
