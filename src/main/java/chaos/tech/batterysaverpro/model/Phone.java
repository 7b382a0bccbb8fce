package chaos.tech.batterysaverpro.model;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Phone {

    /**
     * The telephony device id, or null where the phone gives none (no grant to read it).
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
