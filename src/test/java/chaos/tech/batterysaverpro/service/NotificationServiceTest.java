/*
 * Drives notification_service with battery and power broadcasts and reads what it posts: 345 for
 * time left on battery, 568 for time to full, 123 for heat and 234 for a full battery. Estimates
 * come from full-run and full-charge times kept in SHAREPRE, defaulting to 251000 s and 16200 s
 * and replaced by rates measured between two one-percent steps. Timed preference windows are reset
 * once the looper clock passes them. Before each test the static player and vibrator are cleared,
 * both raw sounds are given a playable length, and a fresh service is set up.
 */
package chaos.tech.batterysaverpro.service;

import static chaos.tech.batterysaverpro.MainActivityTest.battery;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import chaos.tech.batterysaverpro.R;
import chaos.tech.batterysaverpro.util.Constants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Instrumented, so that the service reads the clock that the looper moves.
@Config(instrumentedPackages = "chaos.tech.batterysaverpro.service")
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("SHAREPRE", Context.MODE_PRIVATE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startService() {
        // These statics outlive a test, and several tests assert null to show that no sound has
        // started yet.
        Constants.Preferences.mediaPlayer = null;
        Constants.Preferences.vibrator = null;
        // The phone's media service serves the app's sounds.
        for (int sound : new int[]{R.raw.baotrom, R.raw.baopinday}) {
            // Each sound gets a 1000 ms length with no preparation delay, so the service's player
            // can load it and one second of clock plays it out.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Creates and starts the service, which then receives the broadcasts sent by each test.
        Robolectric.setupService(notification_service.class);
    }

    /**
     * Sends a broadcast and runs the main looper, so the service has handled it before anything is
     * read; OptimizerSettingTest uses it too.
     */
    public static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(int seconds) {
        // Moves the looper clock forward and runs everything scheduled in that span, such as the
        // resets of timed windows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static String text(int notificationId, int viewId) {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(notificationId);
        // The notifications use a RemoteViews layout, so their text is read by inflating
        // contentView and finding the view by id.
        return ((TextView) notification.contentView.apply(app, null).findViewById(viewId)).getText().toString();
    }

    public static String time(int notificationId) {
        // Hours and minutes sit in separate views; joined, they read like "2h 42min".
        return text(notificationId, R.id.tv_gio) + "h " + text(notificationId, R.id.tv_phut) + "min";
    }

    @Test
    public void unpluggedPostsTimeLeftAndCancelsCharging() {
        send(battery(40, 1, 300));
        send(battery(57, 0, 312));
        // Unplugging removes the charging notification 568 posted by the broadcast before it.
        assertNull(shadowOf(notifications).getNotification(568));
        // The default full run of 251000 s at 57 % leaves 143070 s.
        assertEquals("39h 44min", time(345));
        assertEquals("57%", text(345, R.id.tv_phantram));
        assertEquals("31.2℃", text(345, R.id.tv_nhietdo));
    }

    @Test
    public void pluggedPostsTimeToFullAndCancelsUsage() {
        send(battery(57, 0, 312));
        send(battery(40, 1, 300));
        // Plugging in removes the usage notification 345.
        assertNull(shadowOf(notifications).getNotification(345));
        // The default full charge of 16200 s, 60 % of it still to go.
        assertEquals("2h 42min", time(568));
        assertEquals("40%", text(568, R.id.tv_phantram));
    }

    @Test
    public void hotBatteryWarnsUntilItCoolsDown() {
        send(battery(57, 0, 380));
        // At 38.0 the warning 123 is posted with the reading; at 36.1 it is cancelled.
        assertEquals("38.0℃", text(123, R.id.tv_nhietdo));
        send(battery(57, 0, 361));
        assertNull(shadowOf(notifications).getNotification(123));
    }

    @Test
    public void fullBatteryPlaysAndNotifiesOnlyWithTheSetting() {
        send(battery(100, 1, 300));
        // Without SETTING_BAOPINDAY a full charge plays nothing and posts no 234.
        assertNull(shadowOf(notifications).getNotification(234));
        assertNull(Constants.Preferences.mediaPlayer);

        preferences.edit().putBoolean("SETTING_BAOPINDAY", true).commit();
        send(battery(100, 1, 300));
        assertTrue(Constants.Preferences.mediaPlayer.isPlaying());
        // The full-battery sound plays once without looping, and time to full at 100 % is zero.
        assertFalse(Constants.Preferences.mediaPlayer.isLooping());
        assertNotNull(shadowOf(notifications).getNotification(234));
        assertEquals("0h 0min", time(568));

        // Once a second: still full, it stays quiet; unplugged and full again, it alerts again.
        later(1);
        // 234 is cancelled by hand so that a repost would show; the repeat full broadcast posts
        // none.
        notifications.cancel(234);
        send(battery(100, 1, 300));
        assertNull(shadowOf(notifications).getNotification(234));
        // An unplug arms the full-battery alert again.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        send(battery(100, 1, 300));
        assertTrue(Constants.Preferences.mediaPlayer.isPlaying());
        assertNotNull(shadowOf(notifications).getNotification(234));
    }

    @Test
    public void atFifteenPercentWifiGoesOffAndBackgroundAppsStop() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Another installed package gives the service a background app to kill.
        shadowOf(app.getPackageManager()).installPackage(other);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        send(battery(16, 0, 300));
        // At 16 % nothing is killed; at 15 % the other package's background processes are, while
        // Wi-Fi stays on without SETTING_TAT_WIFI_TU_DONG.
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        send(battery(15, 0, 300));
        assertTrue(wifi.isWifiEnabled());
        assertEquals("com.example.other", shadowOf(activityManager).getBackgroundPackage());

        preferences.edit().putBoolean("SETTING_TAT_WIFI_TU_DONG", true).commit();
        send(battery(15, 0, 300));
        // With that setting on, 15 % also turns Wi-Fi off.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void antiTheftAlarmStartsOnUnplugAndStopsOnTheNext() {
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Without SETTING_ANTI_THEFT_ALARM an unplug starts no sound.
        assertNull(Constants.Preferences.mediaPlayer);

        preferences.edit().putBoolean("SETTING_ANTI_THEFT_ALARM", true).commit();
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(Constants.Preferences.mediaPlayer.isPlaying());
        assertTrue(Constants.Preferences.mediaPlayer.isLooping());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates 1000 ms on and 500 ms off with no delay, and repeat index 0 keeps it going
        // until cancelled; the alarm sound loops.
        assertArrayEquals(new long[]{0, 1000, 500}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());

        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // The next unplug stops the alarm, clears the static player and cancels the vibration.
        assertNull(Constants.Preferences.mediaPlayer);
        assertTrue(shadowOf(vibrator).isCancelled());

        // The full-battery sound, once played out, does not hold the alarm back.
        preferences.edit().putBoolean("SETTING_BAOPINDAY", true).commit();
        send(battery(100, 1, 300));
        later(1);
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(Constants.Preferences.mediaPlayer.isLooping());
        assertTrue(Constants.Preferences.mediaPlayer.isPlaying());
    }

    @Test
    public void dischargeRateBetweenTwoOnePercentDropsBecomesTheFullRun() {
        send(battery(60, 0, 300));
        later(100);
        send(battery(59, 0, 300));
        later(360);
        send(battery(58, 0, 300));
        // The drops to 59 and 58 come 360 s apart, so a full run is 360 * 100 = 36000 s; the 100 s
        // before 59 is not counted.
        assertEquals(36000, preferences.getInt("TOTAL_TIME", 0));
        // 36000 s at 58 % is 20880 s.
        assertEquals("5h 48min", time(345));

        // A charge between the two drops starts the measurement over.
        later(1);
        send(battery(57, 0, 300));
        send(battery(56, 0, 300));
        send(battery(56, 1, 300));
        later(3600);
        // After the plug, 80 is a new start, and the drops to 79 and 78 come 720 s apart, giving
        // 72000 s; the hour before is not counted.
        send(battery(80, 0, 300));
        send(battery(79, 0, 300));
        later(720);
        send(battery(78, 0, 300));
        assertEquals(72000, preferences.getInt("TOTAL_TIME", 0));
    }

    @Test
    public void chargeRateBetweenTwoOnePercentRisesBecomesTheFullCharge() {
        send(battery(40, 1, 300));
        send(battery(41, 1, 300));
        later(200);
        send(battery(42, 1, 300));
        // The rises to 41 and 42 come 200 s apart, so a full charge is 200 * 100 = 20000 s.
        assertEquals(20000, preferences.getInt("TOTAL_TIME_SAC", 0));
        // 58 % of 20000 s is 11600 s.
        assertEquals("3h 13min", time(568));

        // An unplug between the two rises starts the measurement over.
        later(10);
        send(battery(43, 1, 300));
        send(battery(44, 1, 300));
        send(battery(44, 0, 300));
        later(3600);
        // After the unplug at 44, 30 is a new start, and the rises to 31 and 32 come 100 s apart,
        // giving 10000 s.
        send(battery(30, 1, 300));
        send(battery(31, 1, 300));
        later(100);
        send(battery(32, 1, 300));
        assertEquals(10000, preferences.getInt("TOTAL_TIME_SAC", 0));
    }

    @Test
    public void chargeTableScalesWithThePercentLeftLessTheReduction() {
        send(battery(99, 1, 300));
        // 1 % left of 16200 s is 162 s, shown as 0h 2min; at 0 % the whole 16200 s is left, 4h
        // 30min.
        assertEquals("0h 2min", time(568));
        send(battery(0, 1, 300));
        assertEquals("4h 30min", time(568));

        preferences.edit().putInt("THOI_GIAN_SAC_GIAM_DUOC", 3600).commit();
        send(battery(40, 1, 300));
        // 60 % of 16200 s is 9720 s; less the 3600 s reduction, 6120 s is left, 1h 42min.
        assertEquals("1h 42min", time(568));
        // The reduction is zeroed 921 s after the last charging broadcast.
        later(921);
        assertEquals(0, preferences.getInt("THOI_GIAN_SAC_GIAM_DUOC", -1));
    }

    @Test
    public void addedTimeWindowLengthensTheEstimateForTwentyMinutes() {
        preferences.edit().putBoolean("DATANGTHOIGIANROI", true).putInt("TIME_TANG_LEN", 3600).commit();
        send(battery(57, 0, 312));
        // (251000 + 3600) s at 57 % is 145122 s.
        assertEquals("40h 18min", time(345));
        later(1200);
        // The 1200 s window has passed, so the flag and the added time are cleared.
        assertFalse(preferences.getBoolean("DATANGTHOIGIANROI", true));
        assertEquals(0, preferences.getInt("TIME_TANG_LEN", -1));
    }

    @Test
    public void coolerWindowLowersTheReadingAndHoldsTheWarningForFifteenMinutes() {
        preferences.edit().putString("ENABLE_PHONE_COOLER", "ON").putInt("NHIET_DO_GIAM_DUOC", 25)
                .putBoolean("DA_GIAM_NHIET_ROI", false).commit();
        send(battery(57, 0, 380));
        // The 25 is in tenths of a degree: 38.0 less 2.5 shows 35.5, below the warning.
        assertEquals("35.5℃", text(345, R.id.tv_nhietdo));
        assertNull(shadowOf(notifications).getNotification(123));

        later(900);
        // After 900 s the cooler window is ended by emptying the string, and the full 38.0 reading
        // warns again.
        assertEquals("", preferences.getString("ENABLE_PHONE_COOLER", null));
        send(battery(57, 0, 380));
        assertEquals("38.0℃", text(123, R.id.tv_nhietdo));
    }
}
