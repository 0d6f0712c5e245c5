/*
 * Starts the ad SDK once per process and hands out its manager. init builds a TTAdConfig from
 * BaseAdController.APP_ID and fixed options for video view, notifications, lock-screen pages,
 * download networks and multi-process support, calls TTAdSdk.init, then sets a static flag so
 * later calls do nothing. getAdManager throws a RuntimeException until that flag is set, so init
 * must run before any ad controller is built.
 */
package ad.controller;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class AdSdkHelper {

    /**
     * Set only after TTAdSdk.init returns, so if init throws the flag stays false and the next
     * init call tries again.
     */
    private static boolean initialized = false;

    public static TTAdManager getAdManager() {
        if (initialized) {
            return TTAdSdk.getAdManager();
        }
        throw new RuntimeException("TTAdSdk is not init, please check.");
    }

    public static void init(Context context) {
        AdSdkHelper.initSdk(context);
    }

    public static void fillAd(Activity activity){
    }

    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context));
            initialized = true;
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(String.valueOf(BaseAdController.APP_ID))
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("com.example.keyboard")
                .titleBarTheme(-1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //关闭调试日志
                .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(true) //是否支持多进程，true支持
                .build();
    }

}
