/*
 * Returns one identifier per installation and caches it in SharedPreferences. On the first call it
 * tries Settings.Secure android_id, then the telephony device id, then the SIM serial, then a
 * random UUID. It stores and returns the first value that isInvalidId accepts. Later calls return
 * the stored value without any lookup.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceIdUtils {
    protected static final String PREFS_FILE = "gank_device_id.xml";
    protected static final String KEY_DEVICE_ID = "gank_device_id2";

    public static String getDeviceId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, 0);
        String deviceId = settings.getString(KEY_DEVICE_ID, null);
        // Only runs the source chain when nothing is stored yet.
        if (deviceId == null) {
            String temp = null;
            try {
                //Try to grab the android id
                temp = Settings.Secure.getString(context.getContentResolver(), "android_id");
                if (!isInvalidId(temp)) {
                    // commit writes synchronously, so the next call finds the stored value.
                    settings.edit().putString(KEY_DEVICE_ID, temp).commit();
                    return temp;
                }

                //try to grab the device id
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                temp = telephonyManager.getDeviceId();
                if (!isInvalidId(temp)) {
                    settings.edit().putString(KEY_DEVICE_ID, temp).commit();
                    return temp.toString();
                }

                //try to grab the sim card serial number
                temp = telephonyManager.getSimSerialNumber();
                if (!isInvalidId(temp)) {
                    settings.edit().putString(KEY_DEVICE_ID, temp).commit();
                    return temp.toString();
                }

                //Fail-safe android id
                temp = UUID.randomUUID().toString();
                if (!isInvalidId(temp)) {
                    settings.edit().putString(KEY_DEVICE_ID, temp).commit();
                    return temp.toString();
                }
            } catch (Exception e) {
                // Any exception, for example from the telephony calls, skips the remaining sources
                // and continues to the random UUID below.
                e.printStackTrace();
            }

            // A random UUID string is never null or empty, so this value is always stored and
            // returned.
            temp = UUID.randomUUID().toString();
            if (!isInvalidId(temp)) {
                settings.edit().putString(KEY_DEVICE_ID, temp).commit();
                temp = temp.toString();
            }
            deviceId = temp;
        }
        return deviceId;
    }

    private static boolean isInvalidId(String deviceUuid) {
        // Rejects null, the empty string, and the literal values "zeros" and "asterisks".
        return deviceUuid == null || deviceUuid.equals("") || deviceUuid.equals("zeros") || deviceUuid.equals("asterisks");
    }
}
