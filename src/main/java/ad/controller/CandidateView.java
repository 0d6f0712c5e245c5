/*
 * Receives key events from the keyboard; only the language-close code changes anything.
 */
package ad.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baizhuan.keyboard.R;

/**
 * The candidate area above the keys. It holds the menu panel with the language panel over it, and
 * takes key codes: -16 closes the language panel.
 */
public class CandidateView extends FrameLayout {

    public static final int CODE_CLOSE_LANGUAGE = -16;

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCodeInput(int code, int x, int y, boolean isRepeat) {
        // Needs a language_panel descendant, or findViewById gives null and this throws; any other
        // code, position or repeat flag is ignored.
        if (code == CODE_CLOSE_LANGUAGE) {
            findViewById(R.id.language_panel).setVisibility(GONE);
        }
    }

    public void onReleaseKey(int code, boolean withSliding) {
    }
}
