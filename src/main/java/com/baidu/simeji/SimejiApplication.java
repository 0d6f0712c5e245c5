/*
 * Sets up process-wide state at start: the static instance, IMEManager.app, image loading, the ad
 * SDK and a sync of the remote ad rules, in that order.
 */
package com.baidu.simeji;

import android.app.Application;
import android.os.Process;

import com.facebook.drawee.backends.pipeline.Fresco;

import ad.controller.AdSdkHelper;
import ad.controller.RemoteAdConfig;

public class SimejiApplication extends Application {

    private static SimejiApplication instance;

    public static SimejiApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before the SDK init and the rule sync, so anything after this line that reads
        // IMEManager.app finds the application.
        IMEManager.app = this;
        Fresco.initialize(this);
        AdSdkHelper.init(this);
        RemoteAdConfig.syncConfig();
    }

    public void exitApp() {
        // Kills this process at once, so no further lifecycle callbacks run.
        Process.killProcess(Process.myPid());
    }
}
