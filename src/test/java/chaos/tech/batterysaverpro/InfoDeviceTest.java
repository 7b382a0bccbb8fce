/*
 * Robolectric tests for the device info screen, the memory reader and the storage screen. Each
 * test first fakes the phone's state through shadows, mostly via phone(), and only then opens the
 * screen with open(), since the screen reads that state as it is created. Texts are compared by
 * view id. Memory comes from the real /proc/meminfo of the machine running the tests, so only its
 * form and its agreement with Memory.readMemoryInfo are checked, while storage is fully faked and
 * checked to the MB.
 */
package chaos.tech.batterysaverpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import chaos.tech.batterysaverpro.model.Memory;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class InfoDeviceTest {
    /**
     * The one application whose system services every shadow below changes and the screens then
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Blocks of 4096 bytes: 256000 of them are 1000 MB.
    private void storage(int blocks, int freeBlocks) {
        // Registered for the data directory, the path Storage measures; the same count serves as
        // free and available blocks, and a later call replaces the stats so the next read sees the
        // new numbers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, freeBlocks, freeBlocks);
    }

    /**
     * Turns Wi-Fi, Bluetooth and mobile data all on or all off together, while addresses, SSID and
     * the LTE type are set either way, so the off case shows the screen hides them rather than
     * lacking them; storage is left at 1000 MB with 250 MB free.
     */
    private void phone(boolean radiosOn) throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(radiosOn);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setInetAddress(InetAddress.getByName("192.168.0.17"));
        shadowOf(connection).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf(connection).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(radiosOn);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        // Both the detailed state and the connected flag follow radiosOn, and isConnected is what
        // Network.isMobileDataEnabled reads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(radiosOn ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, radiosOn));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        storage(256000, 64000);
    }

    /**
     * Kept in a field so a test can destroy the activity later and check that its timed refresh
     * stops.
     */
    private ActivityController<Info_device> screen;

    private Info_device open() {
        screen = Robolectric.buildActivity(Info_device.class).setup();
        // setup runs the screen through create, start and resume; idling then runs what it posted
        // to the main looper, such as its first read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static String text(Info_device activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePhoneWithItsRadiosOn() throws Exception {
        phone(true);
        // Without this grant getDeviceId throws SecurityException, which Phone.getDeviceId turns
        // into null.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Info_device activity = open();

        assertEquals(Build.VERSION.RELEASE, text(activity, R.id.androidVersion));
        assertEquals(Build.BRAND + " " + Build.MODEL, text(activity, R.id.androidModel));
        assertEquals("356938035643809", text(activity, R.id.androidImei));
        // The expected root answer comes from the machine running the test, since isRooted
        // searches the real PATH; only /usr/bin and /bin are looked at here.
        boolean su = new File("/usr/bin/su").exists() || new File("/bin/su").exists();
        assertEquals(app.getString(su ? R.string.yes : R.string.no), text(activity, R.id.androidRoot));
        assertEquals("Yes", text(activity, R.id.wifi));
        assertEquals("192.168.0.17", text(activity, R.id.ipAddress));
        assertEquals("02:00:00:aa:bb:cc", text(activity, R.id.macAddress));
        assertTrue(text(activity, R.id.ssid).contains("HomeNet"));
        assertEquals("Yes", text(activity, R.id.bluetooth));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.bluetoothAddress));
        assertEquals("Yes", text(activity, R.id.mobileData));
        assertEquals("4G (LTE)", text(activity, R.id.networkType));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lagerBanner).getVisibility());
    }

    @Test
    public void radiosOffHideTheirLabelsAndValuesAndNoDeviceIdIsNotAvailable() throws Exception {
        phone(false);
        Info_device activity = open();
        // No READ_PHONE_STATE grant is given in this test, so the device id comes back null and
        // the screen falls back to this text.
        assertEquals("Not available", text(activity, R.id.androidImei));
        assertEquals("No", text(activity, R.id.wifi));
        assertEquals("No", text(activity, R.id.bluetooth));
        assertEquals("No", text(activity, R.id.mobileData));
        // Each value and its label must be GONE, not just empty, so none of them takes up space.
        for (int id : new int[]{R.id.ipAddress, R.id.ipAddressLabel, R.id.macAddress, R.id.macAddressLabel, R.id.ssid,
                R.id.ssidLabel, R.id.bluetoothAddress, R.id.bluetoothAddressLabel, R.id.networkType, R.id.networkTypeLabel}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void memoryAndStorageAreRefreshedEveryTenSeconds() throws Exception {
        phone(true);
        Info_device activity = open();
        // Free memory moves on its own; the total stays.
        assertTrue(text(activity, R.id.memoryFree).matches("[1-9]\\d* MB"));
        // The bar's max is the total in kB straight from slot 1, with no conversion to MB.
        assertEquals(Memory.readMemoryInfo()[1], ((ProgressBar) activity.findViewById(R.id.memoryBar)).getMax());
        // phone() gave 256000 blocks with 64000 free: 1000 MB total, 250 MB free, 750 MB used.
        assertEquals("750 MB", text(activity, R.id.storageUsed));
        assertEquals("250 MB", text(activity, R.id.storageFree));

        // Free space doubles to 500 MB; after 9 s the text still shows 250 MB and after the tenth
        // second the refresh shows 500 MB, with progress 1000 − 500 = 500.
        storage(256000, 128000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("250 MB", text(activity, R.id.storageFree));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("500 MB", text(activity, R.id.storageFree));
        assertEquals(500, ((ProgressBar) activity.findViewById(R.id.storageBar)).getProgress());

        // Closed, the screen reads no more.
        screen.destroy();
        // 192000 free blocks would read as 750 MB, so the text staying at 500 MB after a full ten
        // seconds shows that no read happened after destroy.
        storage(256000, 192000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("500 MB", text(activity, R.id.storageFree));
    }

    @Test
    public void meminfoGivesTotalAndFreeInKilobytes() throws Exception {
        int[] memory = Memory.readMemoryInfo();
        // Each line's digits are parsed by dropping every non-digit, including the "kB" unit, and
        // the line itself is the failure message.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            if (line.startsWith("MemTotal:")) {
                assertEquals(line, Integer.parseInt(line.replaceAll("\\D", "")), memory[1]);
            } else if (line.startsWith("MemFree:")) {
                assertEquals(line, Integer.parseInt(line.replaceAll("\\D", "")), memory[2]);
            }
        }
    }

    @Test
    public void shareOffersTheStoreLinkAndBackReturnsHomeThroughTheInterstitial() throws Exception {
        phone(true);
        Info_device activity = open();
        activity.findViewById(R.id.ic_share).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does; its text
        // must be the store link with this package's id.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=chaos.tech.batterysaverpro",
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.imgBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back both starts the home screen and finishes this one.
        assertTrue(activity.isFinishing());

        // Tapped while the interstitial is still loading, as after a failed load, back waits for
        // it, shows it once, then returns.
        activity = open();
        // Calling initInterstitials again on a fresh screen leaves the ad loading when back is
        // tapped.
        activity.initInterstitials();
        activity.findViewById(R.id.imgBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No second start follows the home screen, so back moves on only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storageScreenShowsUsedAndFree() {
        storage(256000, 64000);
        // Storage is registered before setup, since the screen reads it during onCreate.
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        assertEquals("750 MB", ((TextView) activity.findViewById(R.id.storageUsed)).getText().toString());
        assertEquals("250 MB", ((TextView) activity.findViewById(R.id.storageFree)).getText().toString());
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.storageBar);
        // Max and progress are the MB values cast to int, so 1000 and 750 here.
        assertEquals(1000, bar.getMax());
        assertEquals(750, bar.getProgress());
    }
}
