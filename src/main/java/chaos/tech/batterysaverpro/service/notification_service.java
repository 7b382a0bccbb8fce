/*
 * Runs as a sticky background service that turns each battery broadcast into stored readings and
 * notifications. Every battery update saves the percentage and temperature to the "SHAREPRE"
 * preferences and raises or clears a heat warning. Depending on whether a charger is attached, it
 * then times how long one percent takes to gain or lose and posts a time-left estimate scaled from
 * that timing. Unplugging can start a looping alarm with vibration, and a full charge can play a
 * one-shot sound. The player and vibrator live in static fields of Constants.Preferences, whose
 * null and playing states carry the alarm logic from one broadcast to the next. Runnables posted
 * with delays on the handlers later clear the sampling counters and the stored boosts.
 */
package chaos.tech.batterysaverpro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import chaos.tech.batterysaverpro.MainActivity;
import chaos.tech.batterysaverpro.OptimizerActivity;
import chaos.tech.batterysaverpro.R;
import chaos.tech.batterysaverpro.util.Constants;

import java.text.DecimalFormat;

/**
 * Keeps all sampling state in plain instance fields. The receiver, registered without a handler,
 * runs on the main thread, and so do the runnables posted to these handlers, so broadcasts and
 * callbacks never overlap.
 */
public class notification_service extends Service {
    /**
     * Both are reassigned at the start of every broadcast in onReceive. The helpers and runnables
     * below write through them without null checks, so they rely on a broadcast having arrived
     * first.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    NotificationManager notificationManager;
    /**
     * Epoch seconds. time1 and time2 mark the first and second one-percent drops while
     * discharging, and time_sac1 and time_sac2 mark the first and second one-percent gains while
     * charging.
     */
    long time1, time2, time_sac1, time_sac2;
    /**
     * Seconds for a full 0 to 100 percent discharge, extrapolated as 100 times the measured
     * seconds for one percent.
     */
    int total_time;
    /**
     * Charging counterpart of total_time: 100 times the measured seconds for one percent gained.
     */
    int TOTAL_TIME_SAC_sac;
    /**
     * Discharge sampling state for showBattery. dem counts calls since the last reset, pinlv1 is
     * the baseline percent and pinlv3 the percent at the first drop. dem1 and dem2 make each
     * timestamp get recorded only once. runnable_thoigianpin zeroes all of them.
     */
    int pinlv1 = 0, pinlv2 = 0, pinlv3 = 0, pinlv4 = 0, dem = 0, dem1 = 0, dem2 = 0;
    /**
     * Created without a Looper argument, so they use the main thread that constructs the service.
     * removeCallbacks on a handler drops every pending post of that runnable on that handler.
     */
    Handler mHandler = new Handler();
    Handler mHandler1 =new Handler();
    private WifiManager wifiManager = null;

    /**
     * Charging sampling state for Battery_Lv, in the same roles as the discharge fields above.
     * runnablesacpin zeroes all of them.
     */
    int pinlv_sac1 = 0, pinlv_sac2 = 0, pinlv_sac3 = 0, pinlv_sac4 = 0, dem_sacpin = 0, dem_sac1 = 0, dem_sac2 = 0;

    /**
     * Values copied from the latest battery broadcast. temp is in tenths of a degree Celsius and
     * may be lowered by the cooler reduction before anything uses it.
     */
    int plugged, level, scale,temp;
    int mCurrentPower;
    /**
     * Last formatted temperature, read by tinhgio when it posts the usage notification.
     */
    String nhietdo;
    Handler mHandler_sac = new Handler();
    Handler mHandler1_sac =new Handler();
    /**
     * Registered in onCreate for three actions. ACTION_POWER_CONNECTED matches neither branch
     * below, so such broadcasts only refresh the preference, editor and Wi-Fi manager fields.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            sharedPreferences = getSharedPreferences("SHAREPRE", MODE_PRIVATE);
            editor = sharedPreferences.edit();
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // EXTRA_PLUGGED is 0 on battery power and a nonzero plug type otherwise. The
                // branch further down tests only for zero.
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

                // Integer percent, truncated. For example, level 57 of scale 100 gives 57, and
                // level 115 of scale 200 gives 11500 / 200 = 57.
                mCurrentPower = level * 100 / scale;
                editor.putInt("BATTERY_CURRENT", mCurrentPower);
                editor.commit();
                // The "0.0" pattern shows tenths as one decimal place, so 312 * 0.1 is shown as
                // 31.2, using the default locale's decimal sign.
                DecimalFormat dec = new DecimalFormat("0.0");
                // An empty or absent ENABLE_PHONE_COOLER stores the raw reading. Otherwise the
                // stored NHIET_DO_GIAM_DUOC tenths are subtracted first, so 380 minus 30 stores
                // 35.0℃. The lowered temp is also what the warning test and the usage notification
                // use.
                if (sharedPreferences.getString("ENABLE_PHONE_COOLER", "").equalsIgnoreCase("")) {
                    editor.putString("NHIET_DO_", dec.format(temp * 0.1) + "℃");
                    editor.commit();
                } else {
                    temp = temp - sharedPreferences.getInt("NHIET_DO_GIAM_DUOC", 0);
                    editor.putString("NHIET_DO_", dec.format(temp * 0.1) + "℃");
                    editor.commit();
                }
                // While DA_GIAM_NHIET_ROI is true, its default, readings above 361 tenths (36.1℃)
                // post warning 123 and lower readings remove it. While it is false, the warning is
                // withheld and runnable_nhietdo is queued 900000 ms (15 minutes) ahead to set the
                // flag back. Each broadcast in that state queues another copy, and the first copy
                // to run removes the rest.
                if ((sharedPreferences.getBoolean("DA_GIAM_NHIET_ROI", true))) {
                    if (temp > 361) {
                        canh_bao_nhiet_do(dec.format(temp * 0.1) + "℃");
                    } else {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(123);
                    }
                } else {
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(123);
                    mHandler.postDelayed(runnable_nhietdo, 900000L);
                }
                // The test is for exactly 15 percent and comes before the charger branch. It
                // therefore repeats on every broadcast while the level stays at 15, whether
                // charging or not. Wi-Fi is switched off only if that setting is on (default off),
                // and apps are killed unless rb_auto_kill is false.
                if (mCurrentPower == 15) {
                    if (sharedPreferences.getBoolean("SETTING_TAT_WIFI_TU_DONG", false)) {
                        wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(false);
                    }
                   if (sharedPreferences.getBoolean("rb_auto_kill", true)) {
                       OptimizerActivity.killBackgroundApps(context);
                   }
                }
                // Kept for the usage notification, so that notification shows the same reduced
                // temperature that was stored.
                nhietdo = dec.format(temp * 0.1) + "℃";
                // Only one estimate notification is shown at a time. Unplugged posts 345 and drops
                // the charging notification 568; plugged does the reverse. Each also starts the
                // other's rate sampling over, so no measurement spans a change of the charger.
                if (plugged == 0) {
                    runnablesacpin.run();
                    showBattery(context);
                    try {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(568);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    runnable_thoigianpin.run();
                    hienthithoigiansac();
                    try {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(345);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {//khi rut sac pin
                // A player that is no longer playing is the finished full-battery sound. It is
                // released here, so that the alarm and the next full-battery alert start anew.
                if (Constants.Preferences.mediaPlayer != null && !Constants.Preferences.mediaPlayer.isPlaying()) {
                    Constants.Preferences.mediaPlayer.release();
                    Constants.Preferences.mediaPlayer = null;
                }
                // The else below pairs with the null test. With the alarm setting on, an unplug
                // with no player starts the looping alarm. An unplug while the alarm is still
                // playing stops and releases it and cancels the vibration, because a finished
                // player was already released above.
                if (sharedPreferences.getBoolean("SETTING_ANTI_THEFT_ALARM", false)) {
                    if (Constants.Preferences.mediaPlayer == null) {
                        Constants.Preferences.mediaPlayer = MediaPlayer.create(context, R.raw.baotrom);
                    Constants.Preferences.mediaPlayer.setVolume(1.0f, 1.0f);
                    Constants.Preferences.mediaPlayer.setLooping(true);
                    Constants.Preferences.mediaPlayer.start();
                    if (sharedPreferences.getBoolean("SETTING_VIBRATE", true)) {
                        Constants.Preferences.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // Pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms. A repeat index of 0
                        // loops it until cancel() is called.
                        long[] pattern = {0, 1000, 500};
                        Constants.Preferences.vibrator.vibrate(pattern, 0);
                    }
                    } else {
                        if (((Constants.Preferences.mediaPlayer != null) && (Constants.Preferences.mediaPlayer.isPlaying()))) {
                            Constants.Preferences.mediaPlayer.stop();
                            Constants.Preferences.mediaPlayer.release();
                            Constants.Preferences.mediaPlayer = null;
                        }
                        if (Constants.Preferences.vibrator != null) {
                            Constants.Preferences.vibrator.cancel();
                        }
                    }
                }
            }
        }
    };

    /**
     * Charging path. It updates the charge-rate sample and the charge-time notification through
     * Battery_Lv, then handles the full-battery alert at exactly 100 percent if SETTING_BAOPINDAY
     * is on (default off).
     */
    private void hienthithoigiansac() {
        Battery_Lv(level, scale);
        if (mCurrentPower == 100) {
                if (sharedPreferences.getBoolean("SETTING_BAOPINDAY", false)) {
                    // The full-battery sound and notification 234 fire only when no shared player
                    // exists. The player stays until the charger is unplugged, so they fire once
                    // each time the battery fills.
                    if (Constants.Preferences.mediaPlayer == null) {
                        Constants.Preferences.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.baopinday);
                        Constants.Preferences.mediaPlayer.setVolume(1.0f, 1.0f);
                        // Not looping, so the sound stops by itself, and isPlaying() is false by
                        // the time the unplug path checks it.
                        Constants.Preferences.mediaPlayer.setLooping(false);
                        Constants.Preferences.mediaPlayer.start();
                        canh_bao_PIn_day();
                    }
                }
        }
    }

    /**
     * Times a charge rate. The first call after a reset fixes the baseline percent, the first
     * reading one above it starts the clock, and the first reading one above that stops it. With
     * baseline 40, 41 percent at 1000 s and 42 percent at 1090 s, (1090 - 1000) * 100 = 9000 s is
     * stored as TOTAL_TIME_SAC. runnablesacpin then clears the counters 10 s later so a new pair
     * of steps is timed.
     */
    private void Battery_Lv(int level, int scale) {
        dem_sacpin++;
        if (dem_sacpin == 1) {
            pinlv_sac1 = level * 100 / scale;
        }

        pinlv_sac2 = level * 100 / scale;
        // The match must be exactly one. A reading that skips a percent never matches, so timing
        // waits until the counters are cleared.
        if (pinlv_sac2 - pinlv_sac1 == 1) {
            dem_sac1++;
            if (dem_sac1 == 1) {
                pinlv_sac3 = level * 100 / scale;
                time_sac1 = System.currentTimeMillis() / 1000;
            }
        }
        pinlv_sac4 = level * 100 / scale;
        if (pinlv_sac4 - pinlv_sac3 == 1) {
            dem_sac2++;
            if (dem_sac2 == 1) {
                time_sac2 = System.currentTimeMillis() / 1000;
                // The cast applies to the difference, before it is multiplied by 100.
                TOTAL_TIME_SAC_sac = (int) (time_sac2 - time_sac1) * 100;
                editor.putInt("TOTAL_TIME_SAC", TOTAL_TIME_SAC_sac);
                editor.commit();
                mHandler.postDelayed(runnablesacpin, 10000);
            }
        }
        // This is posted again on every charging broadcast. 921000 ms is 15 min 21 s after the
        // last one, after which the stored charge time reduction is zeroed.
        mHandler1.removeCallbacks(runnable_reset);
        mHandler1.postDelayed(runnable_reset,921000);
        // Runs on every charging broadcast, using the stored TOTAL_TIME_SAC or its 16200-second
        // default when nothing has been measured yet.
        capnhatgioSac(mCurrentPower);
    }

    /**
     * Zeroes the stored charge-time reduction, so later estimates in tinhgio_sac use the scaled
     * TOTAL_TIME_SAC in full.
     */
    Runnable runnable_reset =new Runnable() {
        @Override
        public void run() {
            editor.putInt("THOI_GIAN_SAC_GIAM_DUOC",0);
            editor.commit();
            mHandler1_sac.removeCallbacks(runnable_reset);
        }
    };

    /**
     * Posts full-battery notification 234 with a custom layout. Tapping its root view opens
     * MainActivity on top of its declared parent stack. It is not auto-cancel, and no code here
     * cancels id 234.
     */
    public void canh_bao_PIn_day() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_full_baterry);
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.battery).setContent(remoteViews);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        remoteViews.setOnClickPendingIntent(R.id.layout_noti, stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT));
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(234, builder.build());
    }

    /**
     * Discharge counterpart of Battery_Lv. With baseline 80, 79 percent at 5000 s and 78 percent
     * at 5600 s, (5600 - 5000) * 100 = 60000 s is stored as TOTAL_TIME. runnable_thoigianpin
     * clears the counters 1 s later.
     */
    private void showBattery(Context context) {
        dem++;
        if (dem == 1) {
            pinlv1 = level * 100 / scale;
        }
        pinlv2 = level * 100 / scale;
        // pinlv3 starts at 0 and percents are never negative, so the second test below cannot
        // match before a first drop has been recorded.
        if (pinlv1 - pinlv2 == 1) {
            dem1++;
            if (dem1 == 1) {
                pinlv3 = level * 100 / scale;
                time1 = System.currentTimeMillis() / 1000;
                editor.putLong("time1", time1);
                editor.commit();
            }
        }
        pinlv4 = level * 100 / scale;
        if (pinlv3 - pinlv4 == 1) {
            dem2++;
            if (dem2 == 1) {
                time2 = System.currentTimeMillis() / 1000;
                editor.putLong("time2", time2);
                editor.commit();
                // Both timestamps go through preferences and are read back, so the difference uses
                // the committed time2 and the time1 saved at the first drop.
                total_time = (int) (sharedPreferences.getLong("time2", 0) - sharedPreferences.getLong("time1", 0)) * 100;
                editor.putInt("TOTAL_TIME", total_time);
                editor.commit();
                mHandler.postDelayed(runnable_thoigianpin, 1000);
            }
        }
        // Runs on every discharge broadcast, using the stored TOTAL_TIME or the default when
        // nothing has been measured yet.
        tinhgio(mCurrentPower);
    }

    /**
     * Zeroes the charging sampling state so the next Battery_Lv call takes a fresh baseline. It
     * runs directly on each unplugged broadcast and is also posted 10 s after a completed charge
     * sample.
     */
    Runnable runnablesacpin = new Runnable() {
        @Override
        public void run() {
            dem_sacpin = 0;
            dem_sac2 = 0;
            dem_sac1 = 0;
            time_sac1 = 0;
            time_sac2 = 0;
            pinlv_sac1 = 0;
            pinlv_sac2 = 0;
            pinlv_sac3 = 0;
            pinlv_sac4 = 0;
            mHandler_sac.removeCallbacks(runnablesacpin);
        }
    };

    /**
     * Posts heat warning 123, which opens OptimizerActivity. Posting the same id replaces the
     * earlier one, so the shown temperature follows each hot broadcast.
     */
    public void canh_bao_nhiet_do(String nhietdo) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_temp);
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_rocket).setContent(remoteViews);
        Intent notificationIntent = new Intent(this, OptimizerActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(OptimizerActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        remoteViews.setOnClickPendingIntent(R.id.layout_noti, stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT));
         remoteViews.setTextViewText(R.id.tv_nhietdo, nhietdo);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(123, builder.build());
    }

    /**
     * Ends a cooling period. It turns the heat warning back on, marks the cooler inactive with an
     * empty string and zeroes the reduction, so the next broadcast stores the raw temperature.
     */
    Runnable runnable_nhietdo = new Runnable() {
        @Override
        public void run() {
            editor.putBoolean("DA_GIAM_NHIET_ROI", true);
            editor.commit();

            editor.putString("ENABLE_PHONE_COOLER", "");
            editor.commit();

            editor.putInt("NHIET_DO_GIAM_DUOC", 0);
            editor.commit();
            mHandler.removeCallbacks(runnable_nhietdo);
        }
    };
    /**
     * Zeroes the discharge sampling state so showBattery takes a fresh baseline. It runs on each
     * charging broadcast and is posted 1 s after a completed discharge sample. The stored time1
     * and time2 stay until the next sample overwrites them.
     */
    Runnable runnable_thoigianpin = new Runnable() {
        @Override
        public void run() {
            dem2 = 0;
            dem1 = 0;
            dem = 0;
            pinlv1 = 0;
            pinlv2 = 0;
            pinlv3 = 0;
            pinlv4 = 0;
            mHandler.removeCallbacks(runnable_thoigianpin);
        }
    };
    /**
     * Ends a usage-time boost by clearing DATANGTHOIGIANROI and TIME_TANG_LEN, so tinhgio falls
     * back to TOTAL_TIME alone.
     */
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            editor.putBoolean("DATANGTHOIGIANROI", false);
            editor.commit();
            editor.putInt("TIME_TANG_LEN", 0);
            editor.commit();
            mHandler.removeCallbacks(runnable1);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, since binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the last battery
        // state on registering and fills the fields before any later broadcast arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it and calls this method with a null
        // intent, which is ignored here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. Runnables already posted to the handlers stay
        // queued.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Posts charging notification 568, which is auto-cancel and opens MainActivity. The percent
     * text gets a "%" appended.
     */
    public void noti_Charger(String gio, String phut, String phantram) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.noti_sac_pin);
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.battery_charged).setContent(remoteViews);
        builder.setAutoCancel(true);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        remoteViews.setOnClickPendingIntent(R.id.layout_noti, stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setTextViewText(R.id.tv_gio, gio);
        remoteViews.setTextViewText(R.id.tv_phut, phut);
        remoteViews.setTextViewText(R.id.tv_phantram, phantram + "%");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(568, builder.build());
    }

    /**
     * Subtracts the stored THOI_GIAN_SAC_GIAM_DUOC seconds, then splits the rest into whole hours
     * and minutes, dropping seconds. For example, 9720 s gives 2 hours with 2520 s left, shown as
     * 42 minutes. Nothing is posted when SETTING_CHOPHEPHIENTHITHOIGIANSAC is false, and the
     * percent shown is mCurrentPower, not ts.
     */
    public void tinhgio_sac(int ts) {
        if (sharedPreferences.getBoolean("SETTING_CHOPHEPHIENTHITHOIGIANSAC", true)) {
            int ts1 = ts - sharedPreferences.getInt("THOI_GIAN_SAC_GIAM_DUOC", 0);
            int gio = ts1 / 3600;
            int h2 = ts1 % 3600;
            int phut = h2 / 60;
            noti_Charger(String.valueOf(gio), String.valueOf(phut), String.valueOf(mCurrentPower));

        }
    }

    /**
     * The two-argument setSmallIcon picks the matching entry of a level-list drawable, so the
     * status-bar icon follows the battery percent. It posts auto-cancel notification 345, which
     * opens MainActivity.
     */
    public void ThoiGianSuDungPIN(String gio, String phut, String phantram, String nhietdo, int level) {

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.noti_su_dung_pin);
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.battery_level, level).setContent(remoteViews);
        builder.setAutoCancel(true);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        remoteViews.setOnClickPendingIntent(R.id.layout_noti, stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setTextViewText(R.id.tv_gio, gio);
        remoteViews.setTextViewText(R.id.tv_phut, phut);
        remoteViews.setTextViewText(R.id.tv_phantram, phantram + "%");
        remoteViews.setTextViewText(R.id.tv_nhietdo, nhietdo);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(345, builder.build());
    }

    /**
     * Scales a full-discharge duration by the current percent to get time left. With no
     * measurement yet the default 251000 s is used, and at 50 percent that gives 125500 s, or 34
     * hours 51 minutes. Results are saved under GIO and PHUT before the notification is posted.
     * Nothing happens when SETTING_NOTIFY_BATTERY_INFO is false.
     */
    void tinhgio(int phantram) {
        if (sharedPreferences.getBoolean("SETTING_NOTIFY_BATTERY_INFO", true)) {
            // While a boost is active, TIME_TANG_LEN seconds are added before scaling. runnable1
            // is queued 1200000 ms (20 minutes) ahead on each boosted broadcast, and its first run
            // removes the other pending copies.
            if (sharedPreferences.getBoolean("DATANGTHOIGIANROI", false)) {
                int tongthoigian = (sharedPreferences.getInt("TOTAL_TIME", 251000) +
                        (sharedPreferences.getInt("TIME_TANG_LEN", 0)));
                // Multiplying before dividing by 100 keeps the fraction. At 250000 s and 37
                // percent this gives 92500 s, not zero.
                int tongthoigian2=tongthoigian*phantram;
                int tongthoigian3=tongthoigian2/100;

                int gio = tongthoigian3 / 3600;
                int h2 = tongthoigian3 % 3600;
                int phut = h2 / 60;
                 Log.i("====","=tongthoigion="+tongthoigian3+"");
                 Log.i("====","=time tang len="+sharedPreferences.getInt("TIME_TANG_LEN",0)+"");
                editor.putInt("GIO", gio);
                editor.commit();
                editor.putInt("PHUT", phut);
                editor.commit();
                ThoiGianSuDungPIN(String.valueOf(gio), String.valueOf(phut), String.valueOf(mCurrentPower), nhietdo, mCurrentPower);
                mHandler1.postDelayed(runnable1,1200000);
            } else {
                int tongthoigian = sharedPreferences.getInt("TOTAL_TIME", 251000);
                int tongthoigian2=tongthoigian*phantram;
                int tongthoigian3=tongthoigian2/100;

                int gio = tongthoigian3 / 3600;
                int h2 = tongthoigian3 % 3600;
                int phut = h2 / 60;
                Log.i("====","--"+gio);
                Log.i("====","--"+phut);
                editor.putInt("GIO", gio);
                editor.commit();
                editor.putInt("PHUT", phut);
                editor.commit();
                ThoiGianSuDungPIN(String.valueOf(gio), String.valueOf(phut), String.valueOf(mCurrentPower), nhietdo, mCurrentPower);
            }


        }
    }

    // remaining charge time scales with the percentage still to be charged
    void capnhatgioSac(int phantram) {

        // Each case p from 0 to 99 passes TOTAL_TIME_SAC * (100 - p) / 100, multiplied before
        // dividing. Any value outside 0 to 100 posts nothing. With the 16200-second default at 40
        // percent, that is 16200 * 60 / 100 = 9720 s.
        switch (phantram) {
            case 0:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200));
                break;
            case 1:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 99 / 100);
                break;
            case 2:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 98 / 100);
                break;
            case 3:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 97 / 100);
                break;
            case 4:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 96 / 100);
                break;
            case 5:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 95 / 100);
                break;
            case 6:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 94 / 100);
                break;
            case 7:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 93 / 100);
                break;
            case 8:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 92 / 100);
                break;
            case 9:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 91 / 100);
                break;
            case 10:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 90 / 100);
                break;
            case 11:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 89 / 100);
                break;
            case 12:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 88 / 100);
                break;
            case 13:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 87 / 100);
                break;
            case 14:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 86 / 100);
                break;
            case 15:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 85 / 100);
                break;
            case 16:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 84 / 100);
                break;
            case 17:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 83 / 100);
                break;
            case 18:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 82 / 100);
                break;
            case 19:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 81 / 100);
                break;
            case 20:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 80 / 100);
                break;
            case 21:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 79 / 100);
                break;
            case 22:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 78 / 100);
                break;
            case 23:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 77 / 100);
                break;
            case 24:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 76 / 100);
                break;
            case 25:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 75 / 100);
                break;
            case 26:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 74 / 100);
                break;
            case 27:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 73 / 100);
                break;
            case 28:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 72 / 100);
                break;
            case 29:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 71 / 100);
                break;
            case 30:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 70 / 100);
                break;
            case 31:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 69 / 100);
                break;
            case 32:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 68 / 100);
                break;
            case 33:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 67 / 100);
                break;
            case 34:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 66 / 100);
                break;
            case 35:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 65 / 100);
                break;
            case 36:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 64 / 100);
                break;
            case 37:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 63 / 100);
                break;
            case 38:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 62 / 100);
                break;
            case 39:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 61 / 100);
                break;
            case 40:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 60 / 100);
                break;
            case 41:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 59 / 100);
                break;
            case 42:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 58 / 100);
                break;
            case 43:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 57 / 100);
                break;
            case 44:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 56 / 100);
                break;
            case 45:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 55 / 100);
                break;
            case 46:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 54 / 100);
                break;
            case 47:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 53 / 100);
                break;
            case 48:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 52 / 100);
                break;
            case 49:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 51 / 100);
                break;
            case 50:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 50 / 100);
                break;
            case 51:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 49 / 100);
                break;
            case 52:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 48 / 100);
                break;
            case 53:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 47 / 100);
                break;
            case 54:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 46 / 100);
                break;
            case 55:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 45 / 100);
                break;
            case 56:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 44 / 100);
                break;
            case 57:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 43 / 100);
                break;
            case 58:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 42 / 100);
                break;
            case 59:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 41 / 100);
                break;
            case 60:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 40 / 100);
                break;
            case 61:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 39 / 100);
                break;
            case 62:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 38 / 100);
                break;
            case 63:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 37 / 100);
                break;
            case 64:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 36 / 100);
                break;
            case 65:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 35 / 100);
                break;
            case 66:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 34 / 100);
                break;
            case 67:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 33 / 100);
                break;
            case 68:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 32 / 100);
                break;
            case 69:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 31 / 100);
                break;
            case 70:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 30 / 100);
                break;
            case 71:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 29 / 100);
                break;
            case 72:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 28 / 100);
                break;
            case 73:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 27 / 100);
                break;
            case 74:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 26 / 100);
                break;
            case 75:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 25 / 100);
                break;
            case 76:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 24 / 100);
                break;
            case 77:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 23 / 100);
                break;
            case 78:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 22 / 100);
                break;
            case 79:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 21 / 100);
                break;
            case 80:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 20 / 100);
                break;
            case 81:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 19 / 100);
                break;
            case 82:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 18 / 100);
                break;
            case 83:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 17 / 100);
                break;
            case 84:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 16 / 100);
                break;
            case 85:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 15 / 100);
                break;
            case 86:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 14 / 100);
                break;
            case 87:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 13 / 100);
                break;
            case 88:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 12 / 100);
                break;
            case 89:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 11 / 100);
                break;
            case 90:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 10 / 100);
                break;
            case 91:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 9 / 100);
                break;
            case 92:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 8 / 100);
                break;
            case 93:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 7 / 100);
                break;
            case 94:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 6 / 100);
                break;
            case 95:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 5 / 100);
                break;
            case 96:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 4 / 100);
                break;
            case 97:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 3 / 100);
                break;
            case 98:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 2 / 100);
                break;
            case 99:
                tinhgio_sac(sharedPreferences.getInt("TOTAL_TIME_SAC",16200) * 1 / 100);
                break;
            // At full charge the remaining time passed on is zero rather than a scaled value. The
            // reduction is still subtracted inside tinhgio_sac.
            case 100:
                tinhgio_sac(0);
                break;
        }

    }

}
