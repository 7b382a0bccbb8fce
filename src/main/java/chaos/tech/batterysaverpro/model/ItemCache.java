package chaos.tech.batterysaverpro.model;

import android.graphics.drawable.Drawable;

/**
 * One running app: the CPU times read from /proc/&lt;pid&gt;/stat and what the lists show of it.
 */
public class ItemCache {
    public long uTime, sTime, cuTime, csTime, startTime;
    public int uId;
    public float perApp;
    public String packageName;
    public String name;
    public Drawable ico;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public float getPerApp() {
        return perApp;
    }

    public Drawable getIco() {
        return ico;
    }
}
