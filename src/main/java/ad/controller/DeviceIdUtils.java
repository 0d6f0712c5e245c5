/*
 * Supplies the device identifiers sent to the rewards API: the customer id for every request
 * header and the IMEI for registration.
 */
package ad.controller;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtils {

    /**
     * The device's Android id, or an id made once and kept in preferences where there is none.
     */
    public static String getCustomerUserId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without an Android id the fallback UUID is made once and stored, so later calls return
        // the same id until the app's data is cleared.
        if (TextUtils.isEmpty(id)) {
            id = PreferenceStore.getInstance(context).getString("device_id", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferenceStore.getInstance(context).putString("device_id", id);
            }
        }
        return id;
    }

    /**
     * The IMEI, or "" where the app may not read it.
     */
    public static String getImei(Context context) {
        try {
            // Callers get "" rather than null, so RegisterManager always sends a string.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
