/*
 * Builds two-state colour lists for selected and unselected views.
 */
package ad.controller;

import android.content.res.ColorStateList;

public class ColorUtils {

    public static ColorStateList createSelectedStateList(int selectedColor, int normalColor) {
        // Rows are matched in order and the empty row matches any state, so it must stay last.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selectedColor, normalColor});
    }
}
