/*
 * Drives the app's home screen: battery level, voltage and temperature, estimated hours left for
 * overall use, calls and video, the top entries of an app usage list, and a row of quick-setting
 * toggles. onCreate finds the views, registers a receiver for battery-change broadcasts, reads
 * each system setting to pick its toggle icon, runs a twelve-second scan animation, starts loading
 * an interstitial ad and starts notification_service when it is not already running. Each battery
 * broadcast divides the remaining charge by power figures read through reflection from the system
 * power profile, and writes the results as hours and minutes. The toggle rows all use this
 * activity as their click listener, and onClick dispatches by view id to a method that changes the
 * setting and swaps the icon. The fields num and dem keep the positions of the brightness and
 * screen-timeout cycles between clicks.
 */
package chaos.tech.batterysaverpro;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chaos.tech.batterysaverpro.base.BaseDrawerActivity;
import chaos.tech.batterysaverpro.base.BrightnessTools;
import chaos.tech.batterysaverpro.manager.ListUsageApp;
import chaos.tech.batterysaverpro.service.notification_service;
import chaos.tech.batterysaverpro.ui.arcprogress.CircleProgressBar;
import chaos.tech.batterysaverpro.ui.arcprogress.CircleSegmentBar;
import chaos.tech.batterysaverpro.util.App;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * Serves as the shared click listener for the ten quick-setting rows bound in initIconAction. The
 * list, storage, optimize, battery, share and settings views get their own anonymous listeners
 * instead.
 */
public class MainActivity extends BaseDrawerActivity implements View.OnClickListener {
    private BluetoothAdapter bluetoothAdapter;
    protected int progress;
    private CircleProgressBar circleProgressBar;

    private Runnable mTimer;
    LinearLayout click_jump;
    LinearLayout lnListItem, optimize, batteryInfor, linear_app2;
    ImageView imgAppTop1, imgAppTop2;
    TextView txtAppName2, txtAppName1, txtPerCPU1, txtPerCPU2;
    private Handler mHandler;
    InterstitialAd mInterstitialAd;
    private CircleSegmentBar segmentBar;
    public int system_version;
    ImageView imgshare;
    String batteryTechnology;
    int batteryVoltage;
    int batteryTemperature, mProgressStatus = 0, batteryScale;
    TextView txtVoltage, txtTemperature;
    TextView txtTimeTotal, txtTimeCall, txtTimeVideo;
    int batteryLevel;
    /**
     * Static, so an open camera with its torch on outlives this activity instance. getCamera opens
     * it only when it is null, and clickFlash releases and clears it when turning the torch off.
     */
    public static Camera camera;
    private Camera.Parameters params;
    /**
     * Static torch flag read by createFlash to pick the icon and by clickFlash to choose between
     * turning the torch on and off. It is set only after the camera calls have run.
     */
    public static boolean isFlashOn;
    //=========wifi===========================
    private WifiManager wifiManager = null;
    //=================Cac chuc nang ra xung quanh======================================
    ImageView imgWifi, imgBlueTooth, imgBright, imgLockScreen,
            imgAirPlane, imgSync, imgSound, imgFlash, imgGPS, imgData;
    LinearLayout lnWifi, lnBlueTooth, lnLockScreen, lnBright,
            lnAirPlane, lnSync, lnSound, lnFlash, lnGPS, lnData;
    /**
     * Both fields are filled from the same AUDIO_SERVICE in AudioManager_. ClickAudio reads and
     * changes the ringer mode through audiomanager.
     */
    AudioManager mode = null, audiomanager;
    // number click on screen
    private int num = 0;
    /**
     * Index of the current screen-off timeout in the cycle 15 s, 30 s, 1 min, 2 min, 5 min, 10
     * min, 30 min (0 to 6), or -1 for the never-lock state. createTimeoutScreen seeds it and
     * clickScreen advances it.
     */
    int dem = -1;
    /**
     * True while an interstitial request is in flight, so loadedAds does not start a second one.
     * It is set by initInterstitials and loadedAds, and cleared when an ad is closed or, in the
     * settings listener, when it fails to load.
     */
    boolean mAdIsLoading = false;
    ImageView ic_setting, imgSetting;
    ValueAnimator animator;
    WaveLoadingView waveLoadingView;
    com.dinuscxj.progressbar.CircleProgressBar custom_progress6;
    TextView txtScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, which is why both
        // calls come before setContentView (and here before super.onCreate).
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getDefaultAdapter returns null on a device without Bluetooth, and createBluetooth and
        // clickBlueTooth both check for that.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The major version of the running system, which clickData reads: "7.1.2" gives 7.
        system_version = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
        // Stores the usage list in the shared static App.list; appUsage reads it a few lines later
        // to fill the top-two rows.
        App.list = ListUsageApp.getInfoApps(getApplicationContext());

        // Order matters: init finds the views that appUsage and the receiver write to, and creates
        // the animator that simulateProgress starts. CheckIcon finds the toggle views before it
        // reads the settings.
        init();
        appUsage();
        initHeaderView();

        CheckIcon();
        simulateProgress();
        initInterstitials();


        Intent intent = new Intent(this, notification_service.class);
        // Skips startService when a service with that class name is already listed as running, so
        // an extra start command is not sent each time this screen is created.
        if (!isMyServiceRunning(notification_service.class)) {
            startService(intent);
        }


    }

    /**
     * Scans the running services reported by ActivityManager and matches on the fully qualified
     * class name. Returns false if none match, including when the list is empty.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE as the limit asks for every running service rather than a capped
        // number.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Keeps at most the first four characters of a usage value.
    private static String shortPercent(String value) {
        // For example, 12.345678 becomes "12.3" and 5.0 stays "5.0"; the caller appends the
        // percent sign.
        return value.substring(0, Math.min(4, value.length()));
    }

    /**
     * Fills the top-usage rows from App.list. With two or more entries the first two are shown,
     * with one entry the second row is hidden, and with an empty list the whole lnListItem row is
     * hidden. Each pass of the loop writes the same views from entries 0 and 1, so the result
     * depends only on the list size.
     */
    private void appUsage() {
        if (App.list.size() > 0) {
            for (int i = 0; i < App.list.size(); i++) {
                if (App.list.size() > 1) {
                    txtAppName1.setText(App.list.get(0).name);
                    txtAppName2.setText(App.list.get(1).name);
                    imgAppTop1.setImageDrawable(App.list.get(0).ico);
                    imgAppTop2.setImageDrawable(App.list.get(1).ico);
                    // An entry with perApp 23.456 shows as "23.4%".
                    txtPerCPU1.setText(shortPercent(String.valueOf(App.list.get(0).perApp)) + "%");
                    txtPerCPU2.setText(shortPercent(String.valueOf(App.list.get(1).perApp)) + "%");
                } else {
                    txtAppName1.setText(App.list.get(0).name);
                    imgAppTop1.setImageDrawable(App.list.get(0).ico);
                    txtPerCPU1.setText(shortPercent(String.valueOf(App.list.get(0).perApp)) + "%");
                    linear_app2.setVisibility(View.GONE);
                }
            }
        } else {
            lnListItem.setVisibility(View.GONE);
        }
    }

    private void init() {
        // Registers for battery broadcasts before the views below are found. The receiver's
        // callbacks run on the main thread, so none of them can fire until onCreate has returned.
        registerBatteryInfoReceiver();

        lnListItem = (LinearLayout) findViewById(R.id.lnListItem);
        linear_app2 = (LinearLayout) findViewById(R.id.linear_app2);
        optimize = (LinearLayout) findViewById(R.id.optimize);
        batteryInfor = (LinearLayout) findViewById(R.id.batteryInfor);
        imgAppTop1 = (ImageView) findViewById(R.id.imgAppTop1);
        imgAppTop2 = (ImageView) findViewById(R.id.imgAppTop2);
        txtAppName2 = (TextView) findViewById(R.id.txtAppName2);
        txtAppName1 = (TextView) findViewById(R.id.txtAppName1);
        txtPerCPU1 = (TextView) findViewById(R.id.txtPerCPU1);
        txtPerCPU2 = (TextView) findViewById(R.id.txtPerCPU2);
        txtVoltage = (TextView) findViewById(R.id.txtVoltage);
        txtTemperature = (TextView) findViewById(R.id.txtTemperature);
        txtTimeTotal = (TextView) findViewById(R.id.txtTimeTotal);
        txtTimeCall = (TextView) findViewById(R.id.txtTimeCall);
        txtTimeVideo = (TextView) findViewById(R.id.txtTimeVideo);
        custom_progress6 = (com.dinuscxj.progressbar.CircleProgressBar) findViewById(R.id.custom_progress6);

        txtScan = (TextView) findViewById(R.id.txtScan);
        waveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);
        // batteryLevel is still 0 at this point, so the wave starts empty until the first battery
        // broadcast sets the real level.
        waveLoadingView.setProgressValue(batteryLevel);

        // Created here and started in simulateProgress, which attaches its listeners; the values 0
        // to 100 drive the scan progress bar.
        animator = ValueAnimator.ofInt(0, 100);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        lnListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ListUseCPU.class);
                startActivity(intent);
            }
        });
        click_jump = (LinearLayout) findViewById(R.id.click_jump);
        click_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, StorageActivity.class);
                startActivity(intent);
            }
        });
        optimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, OptimizerActivity.class);
                // Passes the most recent level stored by the battery receiver, which is 0 if no
                // broadcast has arrived yet.
                intent.putExtra("level", batteryLevel);
                startActivity(intent);
            }
        });
        batteryInfor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Info_device.class);
                startActivity(intent);
            }
        });


    }

    private void initHeaderView() {

        imgshare = (ImageView) findViewById(R.id.imgShare);
        imgshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares a plain-text link to the app's store page through the system chooser,
                // with the app name as the subject.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=chaos.tech.batterysaverpro");
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        imgSetting = (ImageView) findViewById(R.id.imgSetting);
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                // If an ad is already loaded it is shown now, and the listener set next opens
                // SettingActivity when that ad closes. Otherwise a load starts, unless one is
                // already in flight.
                showInterstitial();
                // This replaces the listener set in initInterstitials. From now on, an ad that
                // finishes loading is shown, and closing it or failing to load it opens
                // SettingActivity.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {
                        startActivity(intent);
                        // Clearing the flag lets a later loadedAds call request a new ad.
                        mAdIsLoading = false;

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        startActivity(intent);
                        mAdIsLoading = false;
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBatteryInfoReceiver in init. The receiver writes to this activity's
        // views, so it must not outlive the activity.
        unregisterReceiver(battery_info_receiver);
    }

    private void simulateProgress() {
        // Each animation frame sets the scan label and moves the progress bar to the current
        // value.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                txtScan.setText(R.string.scanning);
                custom_progress6.setProgress(value);
            }
        });
        // When the animation ends, the progress bar and label are hidden and the battery wave
        // takes their place.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                custom_progress6.setVisibility(View.GONE);
                waveLoadingView.setVisibility(View.VISIBLE);
                txtScan.setVisibility(View.GONE);
            }
        });

        // Runs twelve seconds from 0 to 100. With the default accelerate-decelerate timing, the
        // bar reads 50 at the six-second mark.
        animator.setDuration(12000);
        animator.start();

    }

    /**
     * Estimates the current draw during a voice call, in the power profile's units, by summing
     * figures from the system PowerProfile class: the mean of cpu.active and cpu.awake plus
     * wifi.on, screen.on and dsp.audio. Returns 0 when any lookup fails.
     */
    public double getPowerConsumption_VoiceCalls() {
        Object mPowerProfile_ = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            // PowerProfile is a hidden platform class, so it is built by reflection with the
            // application context. If that fails the instance stays null, every invoke below
            // throws, and the next catch turns that into 0.
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        double voiceCalls_value = 0;
        double cpu_active_value;
        double cpu_awake_value;
        double wifi_on;
        double screen_on;
        double audio;
        try {
            // Every figure comes from getAveragePower(String) called with a profile key.
            // Reflection boxes the double result, hence the cast to Double.
            Method cpu_active = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_active_value = (Double) cpu_active.invoke(mPowerProfile_, "cpu.active");

            Method cpu_awake = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_awake_value = (Double) cpu_awake.invoke(mPowerProfile_, "cpu.awake");

            Method wifi_power_on = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            wifi_on = (Double) wifi_power_on.invoke(mPowerProfile_, "wifi.on");

            Method screen_power_on = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            screen_on = (Double) screen_power_on.invoke(mPowerProfile_, "screen.on");

            Method audio_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            audio = (Double) audio_.invoke(mPowerProfile_, "dsp.audio");

            // Example: cpu.active 100 and cpu.awake 20 average to 60; adding wifi.on 3, screen.on
            // 200 and dsp.audio 30 gives 293.
            voiceCalls_value = ((cpu_active_value + cpu_awake_value) / 2) + wifi_on + screen_on + audio;


        } catch (Exception e) {
            voiceCalls_value = 0;
            e.printStackTrace();
        }

        return (voiceCalls_value);

    }

    /**
     * Estimates the draw while using Wi-Fi: the mean of the three Wi-Fi figures, plus the mean of
     * the three CPU figures, plus screen.on. On success the sum is returned from inside the try.
     * On any failure the catch resets wifi to 0 and that value is returned.
     */
    public double getPowerConsumption_Wifi() {
        Object mPowerProfile_ = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        double wifi = 0;
        double wifi_value;
        double wifi_scan;
        double screen_value;
        double cpu_awake;
        double cpu_idle;
        double cpu_active;
        try {
            Method wifi_on = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            wifi_value = (Double) wifi_on.invoke(mPowerProfile_, "wifi.on");

            Method wifi_active = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            wifi = (Double) wifi_active.invoke(mPowerProfile_, "wifi.active");

            Method wifi_scan_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            wifi_scan = (Double) wifi_scan_.invoke(mPowerProfile_, "wifi.scan");

            Method screen_on = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            screen_value = (Double) screen_on.invoke(mPowerProfile_, "screen.on");


            Method cpu_awake_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_awake = (Double) cpu_awake_.invoke(mPowerProfile_, "cpu.awake");

            Method cpu_idle_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_idle = (Double) cpu_idle_.invoke(mPowerProfile_, "cpu.idle");

            Method cpu_active_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_active = (Double) cpu_active_.invoke(mPowerProfile_, "cpu.active");

            // Example: Wi-Fi figures 3, 120 and 100 average to about 74.3, and CPU figures 20, 5
            // and 100 average to about 41.7. Adding screen.on 200 gives about 316.
            return ((wifi_value + wifi + wifi_scan) / 3) + ((cpu_active + cpu_awake + cpu_idle) / 3) + screen_value;

        } catch (Exception e) {
            wifi = 0;
            e.printStackTrace();
        }
        return (wifi);

    }

    /**
     * Estimates the draw while playing video: the mean of cpu.active and cpu.awake plus wifi.on,
     * screen.on, dsp.audio and dsp.video, or 0 if any lookup fails. It is the voice-call sum with
     * dsp.video added.
     */
    public double getPowerConsumption_Videos() {
        Object mPowerProfile_ = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        double videos = 0;
        double cpu_active_value;
        double cpu_awake_values;
        double screen_on;
        double wifi;
        double audio;
        double video;
        try {
            Method cpu_awake = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_awake_values = (Double) cpu_awake.invoke(mPowerProfile_, "cpu.awake");

            Method cpu_active = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_active_value = (Double) cpu_active.invoke(mPowerProfile_, "cpu.active");

            Method wifi_on = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            wifi = (Double) wifi_on.invoke(mPowerProfile_, "wifi.on");

            Method screen_on_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            screen_on = (Double) screen_on_.invoke(mPowerProfile_, "screen.on");

            Method audio_active = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            audio = (Double) audio_active.invoke(mPowerProfile_, "dsp.audio");

            Method video_active = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            video = (Double) video_active.invoke(mPowerProfile_, "dsp.video");

            // With the voice-call example figures (sum 293) and dsp.video 50, this gives 343.
            videos = ((cpu_active_value + cpu_awake_values) / 2) + wifi + screen_on + audio + video;

        } catch (Exception e) {
            videos = 0;
            e.printStackTrace();
        }

        return (videos);
    }

    /**
     * Turns an hours figure into "Xh Ymin" text for one label, chosen by type: 0 the total time, 1
     * the call time, 2 the video time; other types set no label. The minutes come from the two
     * digits after the decimal point, scaled from hundredths of an hour to minutes.
     */
    private void getValueInHoursMinutes(double value, int type) {
        // No digits to parse when the division had a zero power value
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }
        // Formats to two decimals, so the last two characters are the hundredths: 2.5 becomes
        // "2.50".
        String value_str = String.format("%.2f", value);

        int len = value_str.length();
        String decimal = value_str.substring(len - 2);

        int decimal_int = Integer.parseInt(decimal);
        // Example: 2.5 hours gives "50", then 50 * 60 / 100 = 30, and the text is "2h 30min". 0.75
        // gives 45 minutes and "0h 45min".
        int minutes = (decimal_int * 60) / 100;
        String value_ = String.valueOf((int) value);
        String minutes_ = String.valueOf(minutes);
        String value1 = value_ + "h " + minutes_ + "min";
        String value2 = 0 + "h " + minutes_ + "min";

        // Values up to 0.9 use the text with a literal 0 hours; above that, the whole part of
        // value is used.
        if (type == 0) {
            if (value <= 0.9) {
                txtTimeTotal.setText(value2);
            } else {
                txtTimeTotal.setText(value1);
            }
        } else if (type == 1) {
            if (value <= 0.9) {
                txtTimeCall.setText(value2);
            } else {
                txtTimeCall.setText(value1);
            }
        } else if (type == 2) {
            if (value <= 0.9) {
                txtTimeVideo.setText(value2);
            } else {
                txtTimeVideo.setText(value1);
            }
        }

    }


    /**
     * Reads the battery.capacity figure from the system power profile, which the receiver treats
     * as the full charge. Returns 0 if the profile cannot be built or read.
     */
    public double getBatteryCapacity() {
        Object mPowerProfile_ = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        try {
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        double batteryCapacity = 0;
        try {
            Method batteryCapacity_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            batteryCapacity = (Double) batteryCapacity_.invoke(mPowerProfile_, "battery.capacity");

        } catch (Exception e) {
            batteryCapacity = 0;
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    /**
     * Estimates ordinary use: the mean of cpu.active and cpu.awake plus wifi.on and screen.on, or
     * 0 on failure. Example: 100 and 20 average to 60, and adding 3 and 200 gives 263.
     */
    public double getPowerConsumption_Total() {
        Object mPowerProfile_ = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        double phone = 0;
        double wifi;
        double screen_on;
        double cpu_active;
        double cpu_awake;

        try {
            Method wifi_power_on = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            wifi = (Double) wifi_power_on.invoke(mPowerProfile_, "wifi.on");

            Method screen_power_on = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            screen_on = (Double) screen_power_on.invoke(mPowerProfile_, "screen.on");

            Method cpu_active_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_active = (Double) cpu_active_.invoke(mPowerProfile_, "cpu.active");

            Method cpu_awake_ = Class.forName(POWER_PROFILE_CLASS).getMethod("getAveragePower", java.lang.String.class);
            cpu_awake = (Double) cpu_awake_.invoke(mPowerProfile_, "cpu.awake");

            phone = ((cpu_active + cpu_awake) / 2) + wifi + screen_on;

        } catch (Exception e) {
            phone = 0;
            e.printStackTrace();
        }

        return (phone);

    }

    /**
     * Đăng ký Receiver để nhận thông tin về pin của điện thoại gữi về .
     */
    private void registerBatteryInfoReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state soon after registering instead of waiting for the next change.
        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(battery_info_receiver, batteryIntentFilter);
    }

    /*
     * BroadcastReceiver dùng để nhận thông tin về pin của điện thoại.
     */
    private BroadcastReceiver battery_info_receiver = new BroadcastReceiver() {
        // Runs on each battery change. It stores the readings in fields, updates the wave, voltage
        // and temperature views, then turns the remaining charge into the time estimates. Nothing
        // is updated when the broadcast reports no battery present.
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean bIsPhoneWithBattery = intent.getBooleanExtra(
                    BatteryManager.EXTRA_PRESENT, false);

            if (bIsPhoneWithBattery == true) {

                // ========= ***** Lay thong tin pin ***** ========

                // batteryTechnology
                batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                // batteryVoltage
                batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                // batteryTemperature
                batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // batteryLevel
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                waveLoadingView.setProgressValue(batteryLevel);
                waveLoadingView.setCenterTitle(String.valueOf(batteryLevel));
                // batteryScale
                batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

                // Voltage arrives in millivolts and temperature in tenths of a degree Celsius:
                // 3850 shows as "3.85V" and 312 as "31.2º C".
                txtVoltage.setText(batteryVoltage / 1000f + "V");
                txtTemperature.setText(batteryTemperature / 10f + "\u00ba C");

                // Uses float division, so a scale of 0 yields Infinity or NaN instead of throwing;
                // this fraction feeds mProgressStatus below.
                float batteryPct = batteryLevel / (float) batteryScale;

                int full_battery_capacity = (int) getBatteryCapacity();
                // Treats the level as a percentage of the profile capacity, in integer arithmetic:
                // level 80 and capacity 3000 give 2400. A capacity of 0 from a failed lookup makes
                // this 0.
                int current_battery_capacity = (batteryLevel * full_battery_capacity) / 100;

                double total_phone = getPowerConsumption_Total();
                // An int divided by a double is a double division, so a power figure of 0 gives
                // Infinity (or NaN when the charge is also 0) rather than an exception.
                // getValueInHoursMinutes then returns without touching the label. Example: 2400 /
                // 263 is about 9.13, shown as "9h 7min".
                double total = current_battery_capacity / total_phone;
                getValueInHoursMinutes(total, 0);

                double wifi = current_battery_capacity / getPowerConsumption_Wifi();
                getValueInHoursMinutes(wifi, 3);


                double voicecall = current_battery_capacity / getPowerConsumption_VoiceCalls();
                // Example: 2400 / 293 is about 8.19, giving 19 * 60 / 100 = 11 and "8h 11min".
                getValueInHoursMinutes(voicecall, 1);


                double videoplaying = current_battery_capacity / getPowerConsumption_Videos();
                getValueInHoursMinutes(videoplaying, 2);

                // Gives the level as a whole percent of the scale: level 40 of scale 50 gives 0.8
                // and then 80.
                mProgressStatus = (int) (batteryPct * 100f);

                intent.getExtras();
            } else {
                // Only logs; the fields and views keep their previous values.
                Log.d("test", "onReceive: ");
            }
        }
    };

    //=================CHUC NANG CUA CAI ICON TREN MAN HINH ======================================
    private void initIconAction() {
        //wifi
        lnWifi = (LinearLayout) findViewById(R.id.lnWifi);
        // Each row uses the activity as its listener, so clicks arrive in onClick and are told
        // apart by view id.
        lnWifi.setOnClickListener(this);
        imgWifi = (ImageView) findViewById(R.id.imgWifi);
        //bluetooth
        lnBlueTooth = (LinearLayout) findViewById(R.id.lnBlueTooth);
        lnBlueTooth.setOnClickListener(this);
        imgBlueTooth = (ImageView) findViewById(R.id.imgBlueTooth);
        //brightness
        lnBright = (LinearLayout) findViewById(R.id.lnBright);
        lnBright.setOnClickListener(this);
        imgBright = (ImageView) findViewById(R.id.imgBright);
        //screen
        lnLockScreen = (LinearLayout) findViewById(R.id.lnLockScreen);
        lnLockScreen.setOnClickListener(this);
        imgLockScreen = (ImageView) findViewById(R.id.imgLockScreen);
        //airplane
        lnAirPlane = (LinearLayout) findViewById(R.id.lnAirPlane);
        lnAirPlane.setOnClickListener(this);
        imgAirPlane = (ImageView) findViewById(R.id.imgAirPlane);
        //synchronize
        lnSync = (LinearLayout) findViewById(R.id.lnSync);
        lnSync.setOnClickListener(this);
        imgSync = (ImageView) findViewById(R.id.imgSync);
        //audio
        lnSound = (LinearLayout) findViewById(R.id.lnSound);
        lnSound.setOnClickListener(this);
        imgSound = (ImageView) findViewById(R.id.imgSound);
        //flash light
        lnFlash = (LinearLayout) findViewById(R.id.lnFlash);
        lnFlash.setOnClickListener(this);
        imgFlash = (ImageView) findViewById(R.id.imgFlash);
        //GPS
        lnGPS = (LinearLayout) findViewById(R.id.lnGPS);
        lnGPS.setOnClickListener(this);
        imgGPS = (ImageView) findViewById(R.id.imgGPS);
        //DATA
        lnData = (LinearLayout) findViewById(R.id.lnData);
        lnData.setOnClickListener(this);
        imgData = (ImageView) findViewById(R.id.imgData);


    }

    /**
     * Kiem tra trang thai cua tung icon.
     **/
    private void CheckIcon() {
        // initIconAction runs first so the rows have their click listener. Each create method then
        // finds its own icon again and sets it from the current system state.
        initIconAction();
        AudioManager_();
        createWifi();
        createGPS();
        createBrightness();
        createData();
        createBluetooth();
        createAirplane();
        createSyns();
        createTimeoutScreen();
        createFlash();
    }

    //Sound.
    public void AudioManager_() {
        imgSound = (ImageView) findViewById(R.id.imgSound);
        audiomanager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mode = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Picks the icon for the current ringer mode; normal, vibrate and silent each have one.
        if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            imgSound.setImageResource(R.drawable.sound_nomarl);
        } else if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            imgSound.setImageResource(R.drawable.sound_vibrate);
        } else if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            imgSound.setImageResource(R.drawable.sound_silent);
        }
    }

    /**
     * createWifi
     **/
    public void createWifi() {
        imgWifi = (ImageView) findViewById(R.id.imgWifi);
        // Only the fully disabled and fully enabled states change the icon. While Wi-Fi is
        // switching on or off, the icon keeps whatever the layout set.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            imgWifi.setImageResource(R.drawable.wifi_off);
        } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            imgWifi.setImageResource(R.drawable.wifi_on);
        }
    }

    //GPS
    public void createGPS() {
        imgGPS = (ImageView) findViewById(R.id.imgGPS);
        LocationManager locationManager = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; other location providers do not affect the icon.
        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!statusOfGPS) {
            imgGPS.setImageResource(R.drawable.gps_off);
        } else {
            imgGPS.setImageResource(R.drawable.gps_on);
        }

    }

    //Brightness
    void createBrightness() {
        imgBright = (ImageView) findViewById(R.id.imgBright);
        int level = BrightnessTools.getScreenBrightness(this);
        // Scales the 0 to 255 brightness to a percent with integer division: 128 gives 12800 / 255
        // = 50.
        int level_per = (level * 100) / 255;

        if (BrightnessTools.isAutoBrightness(getApplicationContext().getContentResolver())) {
            imgBright.setImageResource(R.drawable.sang_auto);
            num = 1;
        } else {
            // Under 50 shows the low icon, 50 to 99 the middle one, and 100 the full one. Each
            // sets num to the step after its own, so the next click moves on in the cycle.
            if (level_per < 50) {
                imgBright.setImageResource(R.drawable.sang10);
                num = 2;
            } else if (level_per >= 50 && level_per < 100) {
                imgBright.setImageResource(R.drawable.sang50);
                num = 3;
            } else {
                imgBright.setImageResource(R.drawable.sang100);
                num = 4;
            }
        }
    }

    /**
     * CheckData is On
     **/
    private void createData() {
        imgData = (ImageView) findViewById(R.id.imgData);

        // Shows data as off whenever getMobileDataState cannot read the state, since it returns
        // false on failure.
        if (getMobileDataState()) {
            imgData.setImageResource(R.drawable.data_on);
        } else {
            imgData.setImageResource(R.drawable.data_off);
        }
    }

    public boolean getMobileDataState() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            final Class connectivityManagerClass = connectivityManager.getClass();
            // getMobileDataEnabled is looked up by name on the runtime class of the
            // ConnectivityManager. If the method is absent or the call throws, the catch returns
            // false.
            final Method getMobileDataEnabled_m = connectivityManagerClass.getMethod("getMobileDataEnabled");
            return (Boolean) getMobileDataEnabled_m.invoke(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * CheckBluetooth is On
     **/
    void createBluetooth() {
        imgBlueTooth = (ImageView) findViewById(R.id.imgBlueTooth);
        // A phone without Bluetooth has no default adapter, and shows the off icon.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            imgBlueTooth.setImageResource(R.drawable.bluetooth_on);
        } else {
            imgBlueTooth.setImageResource(R.drawable.bluetooth_off);
        }
    }

    /**
     * Airplane mode is on or off
     **/
    void createAirplane() {
        imgAirPlane = (ImageView) findViewById(R.id.imgAirPlane);

        if (getAirplaneModeStatus()) {
            imgAirPlane.setImageResource(R.drawable.airplane_on);

        } else {
            imgAirPlane.setImageResource(R.drawable.airplane_off);
        }

    }

    //Check airplanemode is on/off
    private boolean getAirplaneModeStatus() {
        // Reads the airplane flag by its key through Settings.System; 1 means on, and a missing
        // value counts as 0, off.
        return android.provider.Settings.System.getInt(getApplicationContext().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Synchronize
     **/
    void createSyns() {
        imgSync = (ImageView) findViewById(R.id.imgSync);
        // Reads the global auto-sync switch that covers all accounts.
        boolean synstatus = ContentResolver.getMasterSyncAutomatically();
        if (synstatus) {
            imgSync.setImageResource(R.drawable.synchronize_on);

        } else {
            imgSync.setImageResource(R.drawable.synchronize_off);
        }
    }

    /**
     * * Set Timeout
     **/
    public void createTimeoutScreen() {
        imgLockScreen = (ImageView) findViewById(R.id.imgLockScreen);
        int timeout = 0;
        try {
            // Settings.System.getInt without a default throws when the key is absent, and the
            // catch absorbs that. Values other than those matched below leave dem and the icon
            // unchanged.
            timeout = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            if (timeout == 15000) {
                dem = 0;
                imgLockScreen.setImageResource(R.drawable.lock_15s);
            } else if (timeout == 30000) {
                dem = 1;
                imgLockScreen.setImageResource(R.drawable.lock_30s);
            } else if (timeout == 60000) {
                dem = 2;
                imgLockScreen.setImageResource(R.drawable.lock_1m);
            } else if (timeout == 120000) {
                dem = 3;
                imgLockScreen.setImageResource(R.drawable.lock_2m);
            } else if (timeout == 300000) {
                dem = 4;
                imgLockScreen.setImageResource(R.drawable.lock_5m);
            } else if (timeout == 600000) {
                dem = 5;
                imgLockScreen.setImageResource(R.drawable.lock_10m);
            } else if (timeout == 1800000) {
                dem = 6;
                imgLockScreen.setImageResource(R.drawable.lock_30m);
            } else if (timeout == -1) {
                dem = -1;
                imgLockScreen.setImageResource(R.drawable.un_lock);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flash
     **/
    private void createFlash() {
        imgFlash = (ImageView) findViewById(R.id.imgFlash);
        if (isFlashOn) {
            imgFlash.setImageResource(R.drawable.flash_on);
        } else {
            imgFlash.setImageResource(R.drawable.flash_off);
        }
    }

//====================================Action CLICK ICON====================================

    @Override
    public void onClick(View view) {
        // Dispatches by view id for the ten rows registered in initIconAction; ids not listed fall
        // through with no effect.
        switch (view.getId()) {
            case R.id.lnWifi:
                clickWifi();
                break;
            case R.id.lnBlueTooth:
                clickBlueTooth();
                break;
            case R.id.lnBright:
                // From Android 6.0, writing system settings needs the user's grant. Without it,
                // the matching settings page opens for this package and the click changes nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    clickBrightness();
                } else {
                    if (!Settings.System.canWrite(this)) {
                        Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        i.setData(Uri.parse("package:" + this.getPackageName()));
                        startActivityForResult(i, 4444);
                    } else {
                        clickBrightness();
                    }
                }
                break;
            case R.id.lnLockScreen:
                clickScreen();
                break;
            case R.id.lnAirPlane:
                clickAirPlane();
                break;
            case R.id.lnSync:
                clickSysn();
                break;
            case R.id.lnSound:
                ClickAudio();
                break;
            case R.id.lnFlash:
                // From API 22, the overlay and camera permissions are checked first; clickFlash
                // then runs on the same click either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    checkPermissionFlash();
                    clickFlash();
                } else {
                    clickFlash();
                }
                break;
            case R.id.lnGPS:
                clickGPS();
                break;
            case R.id.lnData:
                clickData();
                break;
        }
    }

    /*
    Wifi
    */
    public void clickWifi() {
        // Uses the same two states as createWifi, so a click during a transition does nothing. The
        // icon is set at once, without waiting for the radio to finish switching.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            wifiManager.setWifiEnabled(true);
            imgWifi.setImageResource(R.drawable.wifi_on);
        } else if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            wifiManager.setWifiEnabled(false);
            imgWifi.setImageResource(R.drawable.wifi_off);
        }
    }

    /*
    Blue tooth
    */
    void clickBlueTooth() {

        // Does nothing on a device without an adapter. Otherwise it flips the state and sets the
        // icon right after the request, before the adapter reports the change.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
                imgBlueTooth.setImageResource(R.drawable.bluetooth_off);
            } else if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                imgBlueTooth.setImageResource(R.drawable.bluetooth_on);

            }
        }

    }

    /*
    Brightness
    */
    void clickBrightness() {
        // Applies the step in num, then advances it, so clicks cycle through auto, low, middle,
        // full and back to auto. Example: after a full-brightness step num is 4, which is reset to
        // 0 here, so the next click turns auto brightness on and leaves num at 1.
        if (num == 4)
            num = 0;
        switch (num) {
            case 0:
                BrightnessTools.startAutoBrightness(this);
                imgBright.setImageResource(R.drawable.sang_auto);
                break;
            case 1:
                BrightnessTools.stopAutoBrightness(this);
                BrightnessTools.setBrightness(this, 10);
                BrightnessTools.saveBrightness(getApplicationContext().getContentResolver(), 26);
                imgBright.setImageResource(R.drawable.sang10);
                break;
            case 2:
                BrightnessTools.stopAutoBrightness(this);
                BrightnessTools.setBrightness(this, 50);
                BrightnessTools.saveBrightness(getApplicationContext().getContentResolver(), 128);
                imgBright.setImageResource(R.drawable.sang50);
                break;
            case 3:
                BrightnessTools.stopAutoBrightness(this);
                BrightnessTools.setBrightness(this, 100);
                BrightnessTools.saveBrightness(getApplicationContext().getContentResolver(), 255);
                imgBright.setImageResource(R.drawable.sang100);
                break;
        }
        Log.e("bright", String.valueOf(BrightnessTools.getScreenBrightness(this)));
        num++;

    }

    /**
     * CLICK Data
     **/
    public void clickData() {
        boolean mobileDataEnabled = false;
        // Only systems with a major version below 5 toggle data in place, through setMobileState;
        // later ones get the system settings screen instead. mobileDataEnabled is the opposite of
        // the current state, so off becomes on and on becomes off.
        if (system_version < 5) {

            if (getMobileDataState()) {
                mobileDataEnabled = false;
                imgData.setImageResource(R.drawable.data_off);
            } else {
                mobileDataEnabled = true;
                imgData.setImageResource(R.drawable.data_on);
            }
            setMobileState(this, mobileDataEnabled);
        } else {

            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }


    }

    /**
     * Click Screen
     **/
    private void clickScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                // Advances through the seven timeouts. Stepping past index 6 resets dem to -1
                // without writing anything, so from 30 minutes one click only resets the index and
                // the next click sets 15 seconds.
                dem++;
                if (dem >= 0 && dem <= 6) {
                    clickSetTimeout(dem);
                } else {
                    dem = -1;
                }
            } else {
                Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setData(Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(i, 919);
            }
        } else {
            dem++;
            if (dem >= 0 && dem <= 6) {
                clickSetTimeout(dem);
            } else {
                dem = -1;
            }
        }


    }

    /**
     * Click Set timeout
     **/
    private void clickSetTimeout(int timeout) {
        // Maps a cycle index to milliseconds and the matching icon, then writes the value as the
        // screen-off timeout. Index 2, for example, writes 60000, one minute. Any index outside 0
        // to 6 writes -1 with the unlocked icon.
        int delay = 0;
        switch (timeout) {
            case 0:
                delay = 15000;
                imgLockScreen.setImageResource(R.drawable.lock_15s);
                break;
            case 1:
                delay = 30000;
                imgLockScreen.setImageResource(R.drawable.lock_30s);
                break;
            case 2:
                delay = 60000;
                imgLockScreen.setImageResource(R.drawable.lock_1m);
                break;
            case 3:
                delay = 120000;
                imgLockScreen.setImageResource(R.drawable.lock_2m);
                break;
            case 4:
                delay = 300000;
                imgLockScreen.setImageResource(R.drawable.lock_5m);
                break;
            case 5:
                delay = 600000;
                imgLockScreen.setImageResource(R.drawable.lock_10m);
                break;
            case 6:
                delay = 1800000;
                imgLockScreen.setImageResource(R.drawable.lock_30m);
                break;
            default:
                delay = -1;
                imgLockScreen.setImageResource(R.drawable.un_lock);
                break;

        }
        Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, delay);
    }

    /**
     * Airplane
     **/
    private void setAirplaneMode(Context context, boolean enabled) {
        // Writes the airplane flag through Settings.System, then broadcasts
        // ACTION_AIRPLANE_MODE_CHANGED with the new state in the "state" extra. A
        // SecurityException from either call propagates to clickAirPlane.
        Settings.System.putInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, enabled ? 1 : 0);

        Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);

        i.putExtra("state", enabled);

        context.sendBroadcast(i);
    }

    void clickAirPlane() {
        try {
            if (getAirplaneModeStatus()) {
                setAirplaneMode(this.getApplicationContext(), false);
                imgAirPlane.setImageResource(R.drawable.airplane_off);
            } else {
                setAirplaneMode(this.getApplicationContext(), true);
                imgAirPlane.setImageResource(R.drawable.airplane_on);

                // Turning airplane mode on also shows Wi-Fi and Bluetooth as off; only the icons
                // change here, not the radios.
                imgWifi.setImageResource(R.drawable.wifi_off);
                imgBlueTooth.setImageResource(R.drawable.bluetooth_off);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            Intent i = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    }

    /**
     * Synchronize
     **/
    void clickSysn() {

        // Flips the global auto-sync switch and sets the icon to match the new value.
        boolean synstatus = ContentResolver.getMasterSyncAutomatically();
        if (synstatus) {
            ContentResolver.setMasterSyncAutomatically(false);
            imgSync.setImageResource(R.drawable.synchronize_off);
        } else {
            ContentResolver.setMasterSyncAutomatically(true);
            imgSync.setImageResource(R.drawable.synchronize_on);
        }
    }

    /**
     * Change Mode
     **/
    public void ClickAudio() {

        // Cycles the ringer from silent to normal, normal to vibrate, and vibrate to silent,
        // setting the icon for the new mode.
        if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            audiomanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            imgSound.setImageResource(R.drawable.sound_nomarl);
        } else if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            audiomanager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            imgSound.setImageResource(R.drawable.sound_vibrate);
        } else if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            audiomanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            imgSound.setImageResource(R.drawable.sound_silent);
        }
    }

    /**
     * Hàm kiểm tra quyền sử dụng camera
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private void checkPermissionFlash() {
        // On Android 6.0 and later, opens the overlay-permission page for this package when that
        // grant is missing. It then asks for the camera permission if it is not held. Both are
        // started without waiting for the answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.getApplicationContext())) {
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + this.getApplicationContext().getPackageName()))
                        , 1234
                );
            }
        }
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    private void getCamera() {
        // The camera is opened when the torch goes on and released when it goes off. While the torch
        // is on, it is kept in a static field, together with isFlashOn. This lets the torch state
        // carry over to a new instance of this activity.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.i("Camera Error", e.getMessage());
            }
        }
    }

    /**
     * Flash open off
     **/
    public void clickFlash() {
        // Opens the camera if needed, then toggles the torch based on isFlashOn. If the camera or
        // its parameters are missing, for example because opening failed, nothing changes,
        // including the icon.
        getCamera();
        if (isFlashOn) {
            Log.i("flash", "=======isFlashOn===========");
            if (!isFlashOn) {
                return;
            } else if (camera == null || params == null) {
                return;
            } else {
                imgFlash.setImageResource(R.drawable.flash_off);
                params = camera.getParameters();
                // Turning off sets the flash mode to off, stops the preview and releases the
                // camera, clearing the static field so the next turn-on opens it afresh.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                camera.release();
                camera = null;
                isFlashOn = false;
            }
        } else {
            Log.i("flash", "==========turnOnFlash========");
            if (isFlashOn) {
                return;
            } else if (camera == null || params == null) {
                return;
            } else {
                params = camera.getParameters();
                // Sets torch mode and starts the preview; the camera stays open in the static
                // field until the torch is turned off.
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                camera.startPreview();
                isFlashOn = true;
                imgFlash.setImageResource(R.drawable.flash_on);
            }
        }
    }

    private void clickGPS() {
        // Opens the location settings page; the GPS icon is set again only when createGPS runs.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void setMobileState(Context context, Boolean ON) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Reaches the private mService field of ConnectivityManager by reflection and calls
            // setMobileDataEnabled(boolean) on the object it holds. Each listed failure is printed
            // and swallowed, so clickData has already set its icon whatever happens here.
            Class<?> conmanClass = Class.forName(connectivityManager.getClass().getName());
            Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, ON);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void loadedAds() {
        // Starts a new request only when none is in flight and no ad is waiting to be shown, which
        // keeps repeated clicks from queuing loads.
        if (!mAdIsLoading && !mInterstitialAd.isLoaded()) {
            mAdIsLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // Shows a loaded ad at once. Otherwise it asks for one through loadedAds, and the settings
        // listener shows that ad when it arrives.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadedAds();
        }
    }

    void initInterstitials() {

        // Builds a new InterstitialAd on each call, since this method is also the retry after a
        // failed load. The load starts with mAdIsLoading set, so loadedAds will not start a
        // parallel one.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdIsLoading = true;
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mAdIsLoading = false;

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load retries at once by calling this method again, which builds a fresh
                // ad object with this same listener.
                initInterstitials();
            }

        });
    }

}
