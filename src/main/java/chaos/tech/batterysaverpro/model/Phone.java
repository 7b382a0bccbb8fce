package chaos.tech.batterysaverpro.model;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Phone {

    /**
     * The telephony device id, or null where the phone gives none (no telephony, or no grant).
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager == null ? null : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
