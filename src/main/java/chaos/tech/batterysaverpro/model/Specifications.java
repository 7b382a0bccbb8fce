package chaos.tech.batterysaverpro.model;

import android.os.Build;

import java.io.File;

/**
 * The running system: brand, model and Android version, and whether it is rooted.
 */
public class Specifications {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // A rooted system has an su binary in one of the folders of its PATH.
    public static boolean isRooted() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(":")) {
                if (new File(dir, "su").exists()) {
                    return true;
                }
            }
        }
        return false;
    }
}
