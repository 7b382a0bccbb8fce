/*
 * Checks SettingActivity and OptimizerActivity against notification_service, all three sharing the
 * SHAREPRE preferences. The settings switches must show stored or default values, and turning the
 * battery-info switch off must stop the service posting notification 345. The optimizer shows the
 * level it was given and how many installed user apps it stopped, and that count then lengthens
 * the service's time-left estimate and lowers its shown temperature. Broadcast and notification
 * helpers come from MainActivityTest and NotificationServiceTest.
 */
package chaos.tech.batterysaverpro;

import static chaos.tech.batterysaverpro.MainActivityTest.battery;
import static chaos.tech.batterysaverpro.service.NotificationServiceTest.send;
import static chaos.tech.batterysaverpro.service.NotificationServiceTest.text;
import static chaos.tech.batterysaverpro.service.NotificationServiceTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.CompoundButton;
import android.widget.TextView;

import chaos.tech.batterysaverpro.service.notification_service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptimizerSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("SHAREPRE", Context.MODE_PRIVATE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Registers a package with the given ApplicationInfo flags; FLAG_SYSTEM marks one the
     * optimizer must leave running.
     */
    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void switchesShowTheServiceDefaultsAndAFlippedOneChangesTheService() {
        // Only the vibrate switch is stored, as false; every other switch shows its default.
        preferences.edit().putBoolean("SETTING_VIBRATE", false).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] switches = {R.id.swNotifyBatteryInfo, R.id.swChargeTime, R.id.swFullBattery, R.id.swAntiTheft,
                R.id.swVibrate, R.id.swWifiOff, R.id.swAutoKill};
        // Expected checked states, in the same order as the switch ids above.
        boolean[] shown = {true, true, false, false, false, false, true};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(shown[i], ((CompoundButton) settings.findViewById(switches[i])).isChecked());
        }

        // A running service posts usage notification 345 for an unplugged battery before the
        // switch is touched; cancelAll then clears it so that any later post would show.
        Robolectric.setupService(notification_service.class);
        send(battery(57, 0, 300));
        assertNotNull(shadowOf(notifications).getNotification(345));
        notifications.cancelAll();

        settings.findViewById(R.id.swNotifyBatteryInfo).performClick();
        // The click writes false to SETTING_NOTIFY_BATTERY_INFO, which the service reads on the
        // next broadcast.
        assertFalse(preferences.getBoolean("SETTING_NOTIFY_BATTERY_INFO", true));
        send(battery(56, 0, 300));
        assertNull(shadowOf(notifications).getNotification(345));
    }

    @Test
    public void optimizerStopsUserAppsAndTheServiceShowsItsEffect() {
        install("com.example.one", 0);
        install("com.example.two", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // The level arrives as the "level" extra and is shown as 57%.
        Intent intent = new Intent(app, OptimizerActivity.class).putExtra("level", 57);
        OptimizerActivity optimizer = Robolectric.buildActivity(OptimizerActivity.class, intent).setup().get();
        assertEquals("57%", ((TextView) optimizer.findViewById(R.id.txtLevel)).getText().toString());
        // This app and the system app are spared.
        assertEquals("2", ((TextView) optimizer.findViewById(R.id.txtStopped)).getText().toString());

        Robolectric.setupService(notification_service.class);
        send(battery(57, 0, 380));
        // (251000 + 2 * 120) s at 57 % is 143206 s; 38.0 ℃ less 2 * 0.2 ℃.
        assertEquals("39h 46min", time(345));
        assertEquals("37.6℃", text(345, R.id.tv_nhietdo));
        // At 37.6 the reading stays clear of the heat warning 123 that 38.0 raises without the
        // optimizer.
        assertNull(shadowOf(notifications).getNotification(123));

        // Plugged in, the service posts time to full as notification 568.
        send(battery(40, 1, 300));
        // 60 % of the default 16200 s is 9720 s, less 2 minutes.
        assertEquals("2h 40min", time(568));
    }
}
