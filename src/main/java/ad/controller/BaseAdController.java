/*
 * Shared base for the slot controllers. The constructor maps a slot name to its numeric code, gets
 * a native ad loader from AdSdkHelper, and appends the slot name to its preference keys and log
 * tag. canPreload and canShow decide either through an injected AdShowCondition or through the
 * slot's remote Rule, a show-attempt counter persisted in PreferenceStore, and network state.
 * Subclasses call canShow and then incrementShowCount on each attempt, and that counter drives the
 * interval check; recordShow, recordClick and recordEvent forward to AdStats under the slot name.
 */
package ad.controller;

import android.app.Activity;

import com.baidu.simeji.IMEManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.HashMap;
import java.util.Map;

public class BaseAdController {

    public static final int APP_ID = 0;

    public static final int LOTTERY_INTER_SLOT = 926435616;
    public static final int DAILY_SIGN_INTER_SLOT = 926435246;
    public static final int DOUBLE_COIN_REWARD_SLOT = 926435995;
    public static final int COIN_CHEST_REWARD_SLOT = 926435397;
    public static final int MISSION_CENTER_REWARD_SLOT = 926435873;
    public static final int BONUS_CHEST_REWARD_SLOT = 926435209;
    public static final int TYPE_COIN_DIALOG_SLOT = 926435155;
    public static final int DOUBLE_COIN_DIALOG_SLOT = 926435241;
    public static final int COIN_REWARD_FINISH_SLOT = 926435241;

    /**
     * Only these nine names work in the constructor: any other name makes get return null, and
     * unboxing that into slotId throws a NullPointerException.
     */
    private static final Map<String, Integer> SLOT_IDS = new HashMap<>();

    static {
        SLOT_IDS.put("lottery_inter_slot", LOTTERY_INTER_SLOT);
        SLOT_IDS.put("daily_sign_inter_slot", DAILY_SIGN_INTER_SLOT);
        SLOT_IDS.put("double_coin_reward_slot", DOUBLE_COIN_REWARD_SLOT);
        SLOT_IDS.put("coin_chest_reward_slot", COIN_CHEST_REWARD_SLOT);
        SLOT_IDS.put("mission_center_reward_slot", MISSION_CENTER_REWARD_SLOT);
        SLOT_IDS.put("bonus_chest_reward_slot", BONUS_CHEST_REWARD_SLOT);
        SLOT_IDS.put("type_coin_dialog_slot", TYPE_COIN_DIALOG_SLOT);
        SLOT_IDS.put("double_coin_dialog_slot", DOUBLE_COIN_DIALOG_SLOT);
        SLOT_IDS.put("coin_reward_finish_slot", COIN_REWARD_FINISH_SLOT);
    }

    /**
     * Each instance appends its slot name, so "ad_" becomes e.g. "ad_lottery_inter_slot".
     */
    protected String logTag = "ad_";

    // 获取展示次数的key
    private String showNumKey = "ad_show_num_";

    // 展示频率的key
    private String frequencyKey = "ad_frequency_";

    protected Activity activity;

    protected AdShowCondition listener;

    protected TTAdNative adNative;

    protected AdSlot adSlot;

    protected int slotId;

    protected String slotName;

    public BaseAdController(Activity activity, String slotName) {
        this.activity = activity;
        // Throws if AdSdkHelper.init has not run yet.
        this.adNative = AdSdkHelper.getAdManager().createAdNative(activity);
        this.slotId = SLOT_IDS.get(slotName);
        this.slotName = slotName;
        // Keys become e.g. "ad_show_num_daily_sign_inter_slot", so controllers for the same slot
        // name share one stored counter.
        showNumKey += slotName;
        frequencyKey += slotName;
        logTag += slotName;
    }

    public void setListener(AdShowCondition listener){
        this.listener = listener;
    }

    protected boolean canPreload(){
        boolean can = false;
        RemoteAdConfig.Rule config = RemoteAdConfig.getConfig(slotName);
        // An injected condition replaces the switch, interval and network checks completely.
        if (listener != null) {
            can = listener.allowPreload();
        } else if (!config.enabled) {
            AdLog.log(logTag, "预拉取，开关为关");
        } else {
            AdLog.log(logTag, "预拉取，开关为开");
            // Preloading only reads the counter; it is changed only by canShow and by the
            // subclasses' incrementShowCount.
            if (!isIntervalPassed(config)) {
                AdLog.log(logTag, "预拉取，间隔次数内");
            } else if (!NetworkUtils.isConnected(IMEManager.app)){
                AdLog.log(logTag, "预拉取，无网络");
            } else {
                AdLog.log(logTag, "预拉取，间隔次数外");
                can = true;
            }
        }
        return can;
    }

    protected boolean canShow(){
        boolean can = false;
        RemoteAdConfig.Rule config = RemoteAdConfig.getConfig(slotName);
        // As in canPreload, a listener decides alone; otherwise each refusal records its own stats
        // event (not_enable, interval or nonetwork) and returns false.
        if (listener != null) {
            can = listener.allowShow();
        } else if (!config.enabled) {
            recordEvent("not_enable");
            AdLog.log(logTag, "展示判断，开关为关");
        } else if (!isIntervalPassed(config)) {
            recordEvent("interval");
            AdLog.log(logTag, "展示判断，间隔次数内");
        } else {
            // The count is zeroed as soon as the interval has passed, before the network check, so
            // even a no-network refusal restarts the interval.
            resetShowCount();
            AdLog.log(logTag, "展示判断，间隔次数外");
            if (!NetworkUtils.isConnected(IMEManager.app)){
                recordEvent("nonetwork");
                AdLog.log(logTag, "展示判断，无网络");
            } else {
                AdLog.log(logTag, "展示判断，有网络");
                resetShowCount();
                can = true;
            }
        }
        return can;
    }

    /**
     * 释放资源
     */
    public void release() {

    }

    /**
     * With a stored count c and an interval n, both nonzero, the check fails while c - 1 < n, that
     * is while c <= n; for n = 2, counts 1 and 2 fail and count 3 passes, and a zero count or zero
     * interval always passes. The logged modulo flag only affects the message.
     */
    public boolean isIntervalPassed(RemoteAdConfig.Rule config) {
        boolean passed = true;
        final int showCount = getShowCount();
        if (showCount != 0 && config.intervalCount != 0) {
            final int intervalCount = config.intervalCount;
            TraceLog.log(logTag, "广告尝试触发次数:" + showCount + " , 间隔次数:" + intervalCount + " , 是否处于间隔限制"
                    + ((showCount % intervalCount) == 0));
            // 处于间隔时间内：发广告次数 < 间隔次数
            boolean inInterval = showCount - 1 < intervalCount;
            if (inInterval) {
                passed = false;
            }
        }
        return passed;
    }

    /**
     * 触发广告显示次数更新
     */
    public void incrementShowCount() {
        // Subclasses call this after every show attempt, whether it was allowed or refused.
        int num = getShowCount();
        num += 1;
        PreferenceStore.getInstance(IMEManager.app).putInt(showNumKey, num);
    }

    /**
     * 重置计数
     */
    public void resetShowCount() {
        PreferenceStore.getInstance(IMEManager.app).putInt(showNumKey, 0);
    }
    /**
     * 获取广告展示次数
     */
    private int getShowCount() {
        return PreferenceStore.getInstance(IMEManager.app).getInt(showNumKey, 0);
    }

    public void recordShow(){
        AdStats.reportShow(slotName);
    }

    protected void recordClick(){
        AdStats.reportClick(slotName);
    }

    protected void recordEvent(String event){
        AdStats.reportEvent(slotName, event);
    }


    /**
     * Records the same event as canShow's no-network branch.
     */
    public void onNoNetwork() {
        recordEvent("nonetwork");
    }

}
