/*
 * Exercises MainActivity under Robolectric by sending it battery broadcasts, tapping its rows and
 * quick toggles, and reading back views, started intents and the system state the taps change. The
 * helpers launch the activity through setup, drain the main looper after each broadcast or click
 * so posted work has reached the views, and identify icons by the drawable resource they were made
 * from. The activity's torch fields are static, so each test starts by clearing them. Brightness
 * and lock-screen tests set the write-settings app op first, since that grant decides whether a
 * tap writes the setting or opens the grant screen.
 */
package chaos.tech.batterysaverpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chaos.tech.batterysaverpro.service.notification_service;

import java.util.Collections;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application the activity runs in; its content resolver holds the Settings
     * values that the toggle tests preset and read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * MainActivity.camera and isFlashOn are static, so a torch left on by one test could carry
     * over to the next; clearing them makes each launch start with the torch off and no camera
     * held.
     */
    @Before
    public void resetTorch() {
        MainActivity.camera = null;
        MainActivity.isFlashOn = false;
    }

    /**
     * Builds a battery broadcast with scale 100, so the level is already a percent, and a fixed
     * 3980 mV that shows as 3.98V; temperature is in tenths of a degree, so 312 reads 31.2. A
     * plugged value of 0 means running on battery and 1 is BatteryManager.BATTERY_PLUGGED_AC; the
     * other test classes import this builder.
     */
    public static Intent battery(int level, int plugged, int temperature) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3980)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, and the scan test
        // shows it returns only after the scan animation has run its course.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, so a broadcast or click has been handled
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(MainActivity activity, int id) {
        // Gives the resource id the ImageView's drawable was created from, so the tests compare
        // icons as R.drawable ids rather than as images.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void grantWriteSettings(boolean granted) {
        // Sets OP_WRITE_SETTINGS for this app's own uid and package: MODE_ALLOWED stands for a
        // granted write-settings permission and MODE_ERRORED for a refused one.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                app.getApplicationInfo().uid, app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void click(MainActivity activity, int id) {
        // performClick runs the listener at once; the idle afterwards lets any work it posted
        // finish before the asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void batteryBroadcastShowsLevelVoltageTemperatureAndEstimates() {
        MainActivity activity = launch();
        app.sendBroadcast(battery(57, 0, 312));
        idle();

        WaveLoadingView wave = (WaveLoadingView) activity.findViewById(R.id.waveLoadingView);
        // Level 57 on a scale of 100 sets the wave to 57 and its centre title to the same number,
        // without a percent sign.
        assertEquals(57, wave.getProgressValue());
        assertEquals("57", wave.getCenterTitle());
        assertEquals("3.98V", text(activity, R.id.txtVoltage));
        assertEquals("31.2\u00ba C", text(activity, R.id.txtTemperature));
        // At 57 % each estimate must come to at least one hour, so its text starts with a non-zero
        // hour.
        for (int id : new int[]{R.id.txtTimeTotal, R.id.txtTimeCall, R.id.txtTimeVideo}) {
            assertTrue(text(activity, id), text(activity, id).matches("[1-9]\\d*h \\d+min"));
        }

        // An empty battery has no time left: the value under 0.9 h takes the "0h" form.
        app.sendBroadcast(battery(0, 0, 312));
        idle();
        assertEquals("0h 0min", text(activity, R.id.txtTimeTotal));
        assertEquals("0h 0min", text(activity, R.id.txtTimeVideo));

        // A broadcast without a battery leaves what is shown.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90));
        idle();
        // Still 0 from the empty-battery broadcast, not the 90 carried by the broadcast without
        // EXTRA_PRESENT.
        assertEquals(0, wave.getProgressValue());
    }

    @Test
    public void scanRingRunsTwelveSecondsThenGivesWayToTheWave() {
        // Robolectric runs the animation's frames as the looper idles, moving the clock with them.
        long start = SystemClock.uptimeMillis();
        MainActivity activity = launch();
        long end = SystemClock.uptimeMillis();
        // The clock moved at least 12000 ms and under 12500 ms during launch, so the whole scan
        // completes inside setup with under half a second of other work.
        assertTrue("ran " + (end - start) + " ms", end - start >= 12000 && end - start < 12500);

        com.dinuscxj.progressbar.CircleProgressBar ring =
                (com.dinuscxj.progressbar.CircleProgressBar) activity.findViewById(R.id.custom_progress6);
        // The ring ends at 100 and the label keeps the scanning text; both are then hidden and the
        // wave is shown in their place.
        assertEquals(100, ring.getProgress());
        assertEquals(app.getString(R.string.scanning), text(activity, R.id.txtScan));
        assertEquals(View.GONE, ring.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtScan).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waveLoadingView).getVisibility());
    }

    @Test
    public void rowsOpenTheirScreensAndOptimizeCarriesTheLevel() {
        MainActivity activity = launch();
        app.sendBroadcast(battery(42, 0, 300));
        idle();
        // Rows and screens pair by index; getNextStartedActivity takes each intent off the queue,
        // so every click is checked against its own start.
        int[] rows = {R.id.lnListItem, R.id.click_jump, R.id.optimize, R.id.batteryInfor};
        Class<?>[] screens = {ListUseCPU.class, StorageActivity.class, OptimizerActivity.class, Info_device.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == OptimizerActivity.class) {
                // The level comes from the 42 % broadcast above, passed on as the int extra
                // "level".
                assertEquals(42, started.getIntExtra("level", -1));
            }
        }
    }

    @Test
    public void shareOffersTheStoreLinkAndSettingsOpenAfterTheInterstitial() {
        MainActivity activity = launch();
        idle();
        click(activity, R.id.imgShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser; the real share intent is its EXTRA_INTENT, whose text is
        // the store page for this package.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=chaos.tech.batterysaverpro",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.imgSetting);
        // The first settings tap starts SettingActivity.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // That ad is used up: the next tap loads one, shows it once, and the settings open after it.
        click(activity, R.id.imgSetting);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Nothing else was started, so the second tap opened settings exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serviceIsStartedOnlyWhenNotRunning() {
        launch();
        // The first launch finds no running notification_service and starts it;
        // getNextStartedService takes that start off the queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(notification_service.class.getName(), started.getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, notification_service.class);
        // Reports a running record for the same component, so the second launch sees the service
        // as already running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        launch();
        // The earlier start was already taken off the queue, so null means the second launch
        // started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wifiBluetoothSyncAndAirplaneToggleWithTheirIcons() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off, Bluetooth on and master sync on before launch, so the first icons show that
        // the activity reads each state as it starts.
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        ContentResolver.setMasterSyncAutomatically(true);
        MainActivity activity = launch();
        assertEquals(R.drawable.wifi_off, icon(activity, R.id.imgWifi));
        assertEquals(R.drawable.bluetooth_on, icon(activity, R.id.imgBlueTooth));
        assertEquals(R.drawable.synchronize_on, icon(activity, R.id.imgSync));
        assertEquals(R.drawable.airplane_off, icon(activity, R.id.imgAirPlane));

        // Each tap flips the state its tile stands for and swaps the icon to match: Wi-Fi on,
        // Bluetooth off, sync off.
        click(activity, R.id.lnWifi);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.wifi_on, icon(activity, R.id.imgWifi));
        click(activity, R.id.lnBlueTooth);
        assertFalse(bluetooth.isEnabled());
        assertEquals(R.drawable.bluetooth_off, icon(activity, R.id.imgBlueTooth));
        click(activity, R.id.lnSync);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(R.drawable.synchronize_off, icon(activity, R.id.imgSync));

        click(activity, R.id.lnAirPlane);
        // Airplane mode on is written as 1 to AIRPLANE_MODE_ON, turns the Wi-Fi icon off, and is
        // announced by an ACTION_AIRPLANE_MODE_CHANGED broadcast with state true, the newest one
        // sent.
        assertEquals(1, Settings.System.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0));
        assertEquals(R.drawable.airplane_on, icon(activity, R.id.imgAirPlane));
        assertEquals(R.drawable.wifi_off, icon(activity, R.id.imgWifi));
        Intent announced = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, announced.getAction());
        assertTrue(announced.getBooleanExtra("state", false));
        // A second tap writes 0 and brings back the airplane-off icon.
        click(activity, R.id.lnAirPlane);
        assertEquals(0, Settings.System.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0));
        assertEquals(R.drawable.airplane_off, icon(activity, R.id.imgAirPlane));
    }

    @Test
    public void brightnessCyclesAutoTenFiftyFullWithTheGrant() {
        grantWriteSettings(true);
        // Manual mode at 128 of 255 reads as the 50 % level, so launch shows sang50.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        MainActivity activity = launch();
        assertEquals(R.drawable.sang50, icon(activity, R.id.imgBright));

        // Taps step through full, automatic, 10 % and 50 %; 26 and 128 sit at about 10 % and 50 %
        // of 255, and the window brightness follows as a fraction of 1. The automatic step leaves
        // the stored level at 255 from the step before.
        int[] icons = {R.drawable.sang100, R.drawable.sang_auto, R.drawable.sang10, R.drawable.sang50};
        int[] values = {255, 255, 26, 128};
        float[] window = {1f, 1f, 0.1f, 0.5f};
        for (int i = 0; i < icons.length; i++) {
            click(activity, R.id.lnBright);
            assertEquals(icons[i], icon(activity, R.id.imgBright));
            // Only the second tap, index 1, leaves automatic mode on; every other step stores a
            // non-automatic mode.
            assertEquals(i == 1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            assertEquals(values[i], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
            // The activity's own window brightness is set as well, compared within 0.001.
            assertEquals(window[i], activity.getWindow().getAttributes().screenBrightness, 0.001f);
        }
    }

    @Test
    public void timeoutCyclesFifteenSecondsToThirtyMinutesWithTheGrant() {
        grantWriteSettings(true);
        // A 15000 ms timeout shows as lock_15s at launch.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        MainActivity activity = launch();
        assertEquals(R.drawable.lock_15s, icon(activity, R.id.imgLockScreen));

        // Each tap moves to the next delay in milliseconds, 30 s, then 1, 2, 5, 10 and 30 minutes,
        // with the icon to match.
        int[] delays = {30000, 60000, 120000, 300000, 600000, 1800000};
        int[] icons = {R.drawable.lock_30s, R.drawable.lock_1m, R.drawable.lock_2m, R.drawable.lock_5m,
                R.drawable.lock_10m, R.drawable.lock_30m};
        for (int i = 0; i < delays.length; i++) {
            click(activity, R.id.lnLockScreen);
            // A default of -2 tells a missing value apart from any real timeout.
            assertEquals(delays[i], Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -2));
            assertEquals(icons[i], icon(activity, R.id.imgLockScreen));
        }
        // The click after 30 minutes writes nothing; the next one starts again at 15 s.
        click(activity, R.id.lnLockScreen);
        assertEquals(1800000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -2));
        click(activity, R.id.lnLockScreen);
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -2));
        assertEquals(R.drawable.lock_15s, icon(activity, R.id.imgLockScreen));
    }

    @Test
    public void brightnessAndTimeoutWithoutTheGrantOpenTheGrantScreen() {
        // Write-settings refused: both taps must leave the settings alone and open the grant
        // screen instead.
        grantWriteSettings(false);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        MainActivity activity = launch();
        for (int id : new int[]{R.id.lnBright, R.id.lnLockScreen}) {
            click(activity, id);
            Intent grant = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
            // The data URI names this app's own package.
            assertEquals("package:chaos.tech.batterysaverpro", grant.getDataString());
        }
        // The timeout is still the preset 15000 ms, so the refused tap wrote nothing.
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -2));
    }

    @Test
    public void ringerCyclesNormalVibrateSilent() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from normal, three taps go to vibrate, silent and back to normal, each with its
        // own icon.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        MainActivity activity = launch();
        assertEquals(R.drawable.sound_nomarl, icon(activity, R.id.imgSound));
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        int[] icons = {R.drawable.sound_vibrate, R.drawable.sound_silent, R.drawable.sound_nomarl};
        for (int i = 0; i < modes.length; i++) {
            click(activity, R.id.lnSound);
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(icons[i], icon(activity, R.id.imgSound));
        }
    }

    @Test
    public void flashlightTurnsTheTorchOnAndOff() {
        MainActivity activity = launch();
        assertEquals(R.drawable.flash_off, icon(activity, R.id.imgFlash));
        // The first tap takes a camera into the static MainActivity.camera, sets torch mode and
        // starts the preview.
        click(activity, R.id.lnFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, MainActivity.camera.getParameters().getFlashMode());
        assertTrue(shadowOf(MainActivity.camera).isPreviewing());
        assertEquals(R.drawable.flash_on, icon(activity, R.id.imgFlash));

        // Kept in a local because the next tap gives this camera back, and a later tap takes a new
        // one into the static field.
        Camera camera = MainActivity.camera;
        click(activity, R.id.lnFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // Off means flash mode off and the preview stopped, with the off icon.
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(R.drawable.flash_off, icon(activity, R.id.imgFlash));
        // Off, the camera is given back for other apps, and the next tap takes it again.
        assertTrue(shadowOf(camera).isReleased());
        click(activity, R.id.lnFlash);
        // The static field is read again here, since it now holds the newly taken camera.
        assertTrue(shadowOf(MainActivity.camera).isPreviewing());
    }

    @Test
    public void phoneWithoutBluetoothStartsWithItOff() {
        // Robolectric reports no Bluetooth on the phone; the activity must still launch and show
        // the off icon.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = launch();
        assertEquals(R.drawable.bluetooth_off, icon(activity, R.id.imgBlueTooth));
    }

    @Test
    public void gpsAndDataOpenTheirSettingsScreens() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is enabled and mobile data is off, so the icons start at gps_on
        // and data_off.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = launch();
        assertEquals(R.drawable.gps_on, icon(activity, R.id.imgGPS));
        assertEquals(R.drawable.data_off, icon(activity, R.id.imgData));

        // These two tiles open system settings instead of toggling: location sources for GPS, the
        // general settings screen for data.
        click(activity, R.id.lnGPS);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.lnData);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
