/*
 * Reads and writes the account values in the shared settings through PreferenceStore, with
 * IMEManager.app as the context, so that field must be set first.
 */
package ad.controller;

import com.baidu.simeji.IMEManager;

/**
 * The signed-in account: its token and the gold-to-money exchange rate, and the device's IMEI.
 */
public class AccountStore {

    /**
     * An empty token means none is stored; LoginManager.autoLogin then registers the device.
     */
    public static String getToken() {
        return PreferenceStore.getInstance(IMEManager.app).getString("token", "");
    }

    public static void setToken(String token) {
        PreferenceStore.getInstance(IMEManager.app).putString("token", token);
    }

    public static String getImei() {
        return DeviceIdUtils.getImei(IMEManager.app);
    }

    /**
     * 0 until a login or registration has stored a rate.
     */
    public static int getExchangeRate() {
        return PreferenceStore.getInstance(IMEManager.app).getInt("exchange_rate", 0);
    }

    public static void setExchangeRate(int rate) {
        PreferenceStore.getInstance(IMEManager.app).putInt("exchange_rate", rate);
    }
}
