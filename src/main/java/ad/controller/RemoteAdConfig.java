/*
 * Reads per-slot ad rules from one JSON string stored in PreferenceStore; syncConfig keeps that
 * string up to date through a DataChannel registration under the same key. getConfig picks the
 * object named by the slot and maps it with Gson onto Rule's switch and interval fields. If the
 * string is empty, the slot is missing or parsing fails, it returns a new Rule with the switch on
 * and interval 0.
 */
package ad.controller;

import android.text.TextUtils;

import com.baidu.simeji.IMEManager;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

public class RemoteAdConfig {

    public static class Rule {
        public static Rule DEFAULT = new Rule();
        /**
         * 开关是否打开
         */
        @SerializedName("switch")
        public boolean enabled = true;
        /**
         * 广告发放间隔次数，次数=N-1，N为“n次调用发一次”
         * 当interval=0，表示“1次调用发一次”
         * 当interval=1，表示“2次调用发一次”
         */
        @SerializedName("interval")
        public int intervalCount = 0;
    }

    public static Rule getConfig(String slotName /** 广告位 */) {
        String config = PreferenceStore.getInstance(IMEManager.app).getString("5d4bcc29e4b038b9c860dbfe", "");
        if (!TextUtils.isEmpty(config)) {
            try {
                // For {"lottery_inter_slot":{"switch":false}} and that slot name, only the inner
                // object reaches Gson, and interval keeps its default of 0; a missing slot makes
                // get return null, and the exception lands in the catch below.
                String ruleConfigStr = new JsonParser().parse(config).getAsJsonObject().get(slotName).toString();
                Rule rule = new Gson().fromJson(ruleConfigStr, Rule.class);
                AdLog.log("数据通道解析成功:" + ruleConfigStr);
                return rule;
            } catch (Exception e) {

            }
        }
        AdLog.log("数据通道获取失败，走默认配置");
        return new Rule();
    }

    public static void syncConfig(){
        DataChannel.register("5d4bcc29e4b038b9c860dbfe", new DataChannel.Listener() {
            @Override
            public void onUpdate(String key, String config) {
                // Updates that arrive before the app context exists are dropped, not queued.
                if (IMEManager.app == null) {
                    return;
                }
                String storedConfig = PreferenceStore.getInstance(IMEManager.app).getString("5d4bcc29e4b038b9c860dbfe", "");
                // Writes only when the pushed string differs from the stored one.
                if (!TextUtils.equals(storedConfig, config)) {
                    PreferenceStore.getInstance(IMEManager.app).putString("5d4bcc29e4b038b9c860dbfe", config);
                }
            }
        });
    }

}
