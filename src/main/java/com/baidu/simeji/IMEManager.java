/*
 * Gives static access to the application context and starts an activity while hiding the keyboard.
 */
package com.baidu.simeji;

import android.content.Context;
import android.content.Intent;

import ad.controller.InputManager;

public class IMEManager {

    /**
     * The application, set when it starts.
     */
    public static Context app;

    public static void startActivityAndHideKeyboard(Context context, Intent intent) {
        context.startActivity(intent);
        // Hides the keyboard after the start call, through the service InputManager holds, so that
        // service must already be registered.
        InputManager.getInstance().getService().requestHideSelf(0);
    }
}
