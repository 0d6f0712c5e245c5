/*
 * Every report goes through reportEvent, so all slot events share one naming scheme.
 */
package ad.controller;

import java.util.Map;

/**
 * Ad events of a slot, recorded through StatsUtils under "ad_" and the slot name.
 */
public class AdStats {

    public static void reportShow(String slotName) {
        reportEvent(slotName, "show");
    }

    public static void reportClick(String slotName) {
        reportEvent(slotName, "click");
    }

    public static void reportEvent(String slotName, String event) {
        StatsUtils.onEvent("ad_" + slotName, event);
    }

    /**
     * The extras are appended in Map.toString form, so action "open" with one extra gives "open
     * {k=v}"; null extras send the action alone.
     */
    public static void reportAction(String slotName, String action, Map<String, String> extra) {
        reportEvent(slotName, extra == null ? action : action + " " + extra);
    }
}
