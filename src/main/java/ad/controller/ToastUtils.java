/*
 * Shows short toasts and keeps the last one in a static field, so that each new toast and cancel
 * can dismiss it first. show uses Toast.makeText's own layout. showWithIcon builds a TextView with
 * white text on translucent black, the icon on its left and 12 dp padding, and puts it in the
 * toast.
 */
package ad.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.IMEManager;

/**
 * One toast at a time: a new one cancels the one before.
 */
public class ToastUtils {

    private static Toast toast;

    public static void show(String text) {
        // Uses the application context, so it can be called where there is no activity.
        show(IMEManager.app, text);
    }

    public static void show(Context context, String text) {
        cancel();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showWithIcon(Context context, int textRes, int iconRes) {
        cancel();
        TextView view = new TextView(context);
        view.setText(textRes);
        view.setTextColor(Color.WHITE);
        // Black with alpha 0xCC, which is 204 of 255.
        view.setBackgroundColor(0xCC000000);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp is turned into pixels once and used both for the padding on every side and for the
        // gap between icon and text.
        int padding = DensityUtils.dp2px(context, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        toast = Toast.makeText(context, textRes, Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Does nothing when no toast is held. Clearing the field stops a toast that was already
     * cancelled from being cancelled again.
     */
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
