/*
 * Replaces the app's Application for tests. Each onCreate swaps in a new local rewards server and
 * points AppConfig.API_BASE_URL at it before the superclass runs, so the app's own start-up sees
 * that address. afterTest runs the looper until Retrofit's OkHttp dispatcher has been idle for a
 * while, so late callbacks land in the test that caused them.
 */
package com.baidu.simeji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Method;
import java.time.Duration;

import ad.controller.ApiClient;
import ad.controller.AppConfig;
import okhttp3.OkHttpClient;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;
import retrofit2.Retrofit;
import rewards.RewardsServer;

/**
 * The host's part under Robolectric, which takes this class for SimejiApplication: a fresh server
 * stand-in on 127.0.0.1 for each start, the API setting pointed at it, and SoLoader in test mode
 * for Fresco. After each test, requests still under way are answered within it, not in the next.
 */
public class TestSimejiApplication extends SimejiApplication implements TestLifecycleApplication {

    public static RewardsServer server;

    @Override
    public void onCreate() {
        // A server left over from an earlier start is stopped first, so only one runs at a time.
        if (server != null) {
            server.stop();
        }
        server = RewardsServer.start();
        // This is set before super.onCreate so anything built during the app's start-up uses this
        // server's address.
        AppConfig.API_BASE_URL = server.baseUrl();
        SoLoader.setInTestMode();
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Retrofit retrofit = ReflectionHelpers.getStaticField(ApiClient.class, "retrofit");
        int quiet = 0;
        // The loop ends after five checks in a row with no running call, or after 100 rounds
        // (about 10 s of looper time). A null retrofit field means no client was built, so there
        // is nothing to wait for.
        for (int i = 0; i < 100 && retrofit != null && quiet < 5; i++) {
            quiet = ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount() > 0 ? 0 : quiet + 1;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early instead of failing the test.
                return;
            }
        }
    }
}
