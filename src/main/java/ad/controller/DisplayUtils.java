/*
 * Screen size from ScreenUtils, using IMEManager.app as the context, so that field must be set
 * before any call.
 */
package ad.controller;

import com.baidu.simeji.IMEManager;

/**
 * The app's screen size, without a context of the caller's.
 */
public class DisplayUtils {

    public static int getWidth() {
        return ScreenUtils.getScreenWidth(IMEManager.app);
    }

    public static int getHeight() {
        return ScreenUtils.getScreenHeight(IMEManager.app);
    }
}
