/*
 * Pressed buttons drop to 60% opacity; applyNormalStyle restores full opacity on release.
 */
package ad.controller;

import android.view.View;

/**
 * The panel buttons' looks: dimmed while pressed.
 */
public class ButtonAnimator {

    public static void applyNormalStyle(View button) {
        button.setAlpha(1F);
    }

    public static void applyPressedStyle(View button) {
        button.setAlpha(0.6F);
    }
}
