package chaos.tech.batterysaverpro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.List;

/**
 * Stops the background apps, then opens the windows that notification_service reads: added
 * battery time, a lowered temperature and a shorter charge time, each from the number of apps
 * stopped. The service's runnables close them again.
 */
public class OptimizerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimizer);

        SharedPreferences sharedPreferences = getSharedPreferences("SHAREPRE", MODE_PRIVATE);
        // The temperature warning opens this screen without a level; the service's last one is shown then.
        int level = getIntent().getIntExtra("level", sharedPreferences.getInt("BATTERY_CURRENT", 0));
        ((TextView) findViewById(R.id.txtLevel)).setText(level + "%");

        int stopped = killBackgroundApps(this);
        ((TextView) findViewById(R.id.txtStopped)).setText(String.valueOf(stopped));

        // Each app stopped counts for 2 minutes more battery time, 0.2 ℃ less (in tenths) and one
        // minute less charging.
        sharedPreferences.edit()
                .putBoolean("DATANGTHOIGIANROI", true)
                .putInt("TIME_TANG_LEN", stopped * 120)
                .putString("ENABLE_PHONE_COOLER", "ON")
                .putInt("NHIET_DO_GIAM_DUOC", stopped * 2)
                .putBoolean("DA_GIAM_NHIET_ROI", false)
                .putInt("THOI_GIAN_SAC_GIAM_DUOC", stopped * 60)
                .commit();
    }

    /**
     * Stops the background processes of the installed apps, sparing system apps and this one, and
     * returns how many apps it asked to stop.
     */
    public static int killBackgroundApps(Context context) {
        int stopped = 0;
        final List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ApplicationInfo applicationInfo : appList) {
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                    || applicationInfo.packageName.equals("chaos.tech.batterysaverpro")) {
                // system apps and this app are left running
            } else {
                mActivityManager.killBackgroundProcesses(applicationInfo.packageName);
                stopped++;
            }
        }
        return stopped;
    }
}
