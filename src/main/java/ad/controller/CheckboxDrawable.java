/*
 * State colours reach the checkbox through the tint list set once in the constructor.
 */
package ad.controller;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * A drawable tinted by a colour state list, so a checkbox shows its state in its colour.
 */
public class CheckboxDrawable extends DrawableWrapper {

    public CheckboxDrawable(Drawable drawable, ColorStateList colors) {
        // mutate() gives this wrapper its own drawable state, so the tint does not spread to other
        // drawables loaded from the same resource.
        super(drawable.mutate());
        setTintList(colors);
    }
}
