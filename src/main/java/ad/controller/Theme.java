/*
 * Resolves a colour by joining group and name as group_name and looking that resource up in this
 * app's package on every call.
 */
package ad.controller;

import android.content.Context;
import android.content.res.Resources;

/**
 * The keyboard's colours, looked up by group and name among the app's colours as
 * R.color.group_name.
 */
public class Theme {

    private final Context context;

    public Theme(Context context) {
        this.context = context;
    }

    public int getColor(String group, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 for an unknown name, and getColor then throws
        // Resources.NotFoundException.
        return res.getColor(res.getIdentifier(group + "_" + name, "color", context.getPackageName()));
    }
}
