package chaos.tech.batterysaverpro.model;

import android.bluetooth.BluetoothAdapter;

/**
 * The default Bluetooth adapter; a phone without one reads as off.
 */
public class Bluetooth {

    public static boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static String getAddress() {
        return BluetoothAdapter.getDefaultAdapter().getAddress();
    }
}
