/*
 * Helpers that fetch the WifiManager anew on each call and read its on or off state and its
 * current connection.
 */
package chaos.tech.batterysaverpro.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class Wifi {

    private static WifiManager manager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isEnabled(Context context) {
        return manager(context).isWifiEnabled();
    }

    public static WifiInfo getInfo(Context context) {
        return manager(context).getConnectionInfo();
    }

    // The address is stored lowest byte first: 0x0100A8C0 is 192.168.0.1.
    public static String getIpAddress(Context context) {
        // Each byte is shifted down and masked, lowest first; the mask also drops the sign that >>
        // carries in, so a high first byte never prints as negative.
        int ip = getInfo(context).getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public static String getMacAddress(Context context) {
        return getInfo(context).getMacAddress();
    }
}
