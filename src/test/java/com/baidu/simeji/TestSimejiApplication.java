package com.baidu.simeji;

import com.facebook.soloader.SoLoader;

import ad.controller.AppConfig;
import rewards.RewardsServer;

/**
 * The host's part under Robolectric, which takes this class for SimejiApplication: a fresh server
 * stand-in on 127.0.0.1 for each start, the API setting pointed at it, and SoLoader in test mode
 * for Fresco.
 */
public class TestSimejiApplication extends SimejiApplication {

    public static RewardsServer server;

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        server = RewardsServer.start();
        AppConfig.API_BASE_URL = server.baseUrl();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
