/*
 * Shows a full-screen device information screen: OS version, brand and model, device id, root
 * status, and Wi-Fi, Bluetooth and mobile data state with their details, plus memory and storage
 * usage bars that refresh every 10 seconds. onCreate inflates the layout, creates the Handler,
 * fills the static rows, then posts a Runnable that keeps rescheduling itself until onDestroy
 * removes it. It also loads a large banner, revealed only after it loads, and an interstitial
 * whose listener the back icon and back key replace. With that listener in place, MainActivity
 * opens once the ad closes or fails to load. The mAdIsLoading flag is shared by every interstitial
 * load path so that loadedAds skips a request while one is marked in progress.
 */
package chaos.tech.batterysaverpro;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import chaos.tech.batterysaverpro.model.Bluetooth;
import chaos.tech.batterysaverpro.model.Memory;
import chaos.tech.batterysaverpro.model.Network;
import chaos.tech.batterysaverpro.model.Phone;
import chaos.tech.batterysaverpro.model.Specifications;
import chaos.tech.batterysaverpro.model.Storage;
import chaos.tech.batterysaverpro.model.StorageDetails;
import chaos.tech.batterysaverpro.model.Wifi;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Info_device extends AppCompatActivity {
    private View mParentView = null;
    private ImageView imgshare;
    private ImageView imgBack;
    private ProgressBar mMemoryBar;
    private TextView mMemoryUsed;
    private TextView mMemoryFree;
    private ProgressBar mStorageBar;
    private TextView mStorageUsed;
    private TextView mStorageFree;
    /**
     * Main-thread Handler that runs and reschedules the usage refresh; created in onCreate before
     * initView posts to it.
     */
    private Handler mHandler;
    LinearLayout lagerBanner;
    AdView mAdView;
    /**
     * True from the moment an interstitial request starts until onAdClosed clears it; loadedAds
     * checks it to avoid issuing another request.
     */
    boolean mAdIsLoading = false;


    /**
     * Interstitial shared by the back icon, the back key and the loaders; initInterstitials
     * replaces it with a new instance on each failed load.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this and the
        // full-screen flag come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_device);

        // Must exist before initView, which posts the refresh Runnable to it.
        mHandler = new Handler();

        initView();
        initHeaderView();
        initBannerAds();
        initInterstitials();

    }


    /**
     * Wires the header icons: share opens a chooser with a plain-text message, and back tries to
     * show the interstitial before leaving.
     */
    private void initHeaderView() {

        imgshare = (ImageView)findViewById(R.id.ic_share);
        imgshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=chaos.tech.batterysaverpro");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });


        imgBack = (ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Intent page = new Intent(getApplicationContext(), MainActivity.class);

                // Shows the ad if it is already loaded, otherwise asks loadedAds to start a
                // request; either way the listener below decides when to leave.
                showInterstitial();

                // This replaces the listener from initInterstitials. An interstitial that finishes
                // loading is shown. Leaving for MainActivity happens only in these callbacks, once
                // the interstitial closes or fails to load, not directly on click.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {
                        startActivity(page);
                        finish();
                        mAdIsLoading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        startActivity(page);
                        finish();
                    }
                });

            }
        });
    }


    /**
     * Fills the Wi-Fi rows; when Wi-Fi is off the IP, MAC and SSID rows and their labels are
     * hidden, and their text is not set.
     */
    private void updateWifiData(boolean wifiEnabled) {
        ((TextView) findViewById(R.id.wifi)).setText(getString(wifiEnabled ? R.string.yes : R.string.no));

        ((TextView) findViewById(R.id.ipAddressLabel)).setVisibility(wifiEnabled ? View.VISIBLE : View.GONE);
        TextView ipAddress = (TextView) findViewById(R.id.ipAddress);

        if (wifiEnabled) {
            ipAddress.setText(Wifi.getIpAddress(getApplicationContext()));
        }

        ipAddress.setVisibility(wifiEnabled ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.macAddressLabel)).setVisibility(wifiEnabled ? View.VISIBLE : View.GONE);
        TextView macAddress = (TextView) findViewById(R.id.macAddress);

        if (wifiEnabled) {
            macAddress.setText(Wifi.getMacAddress(getApplicationContext()));
        }

        macAddress.setVisibility(wifiEnabled ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.ssidLabel)).setVisibility(wifiEnabled ? View.VISIBLE : View.GONE);
        TextView ssid = (TextView) findViewById(R.id.ssid);

        if (wifiEnabled) {
            // The SSID comes from the WifiInfo returned by the Wifi helper; it is read only when
            // Wi-Fi is on.
            WifiInfo wifiInfo = Wifi.getInfo(getApplicationContext());
            ssid.setText(wifiInfo.getSSID());
        }
        ssid.setVisibility(wifiEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Same pattern as the Wi-Fi rows: the address is read and its row shown only when Bluetooth is
     * on.
     */
    private void updateBluetoothData(boolean bluetoothEnabled) {

        ((TextView) findViewById(R.id.bluetooth)).setText(getString(bluetoothEnabled ? R.string.yes : R.string.no));

        TextView bluetoothAddress = (TextView) findViewById(R.id.bluetoothAddress);
        if (bluetoothEnabled) {
            bluetoothAddress.setText(Bluetooth.getAddress());
        }
        bluetoothAddress.setVisibility(bluetoothEnabled ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.bluetoothAddressLabel)).setVisibility(bluetoothEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The network type row and its label are shown only when mobile data is on.
     */
    private void updateMobileData(boolean mobileDataEnabled) {
        ((TextView) findViewById(R.id.mobileData)).setText(getString(mobileDataEnabled ? R.string.yes : R.string.no));

        TextView networkType = (TextView) findViewById(R.id.networkType);
        if (mobileDataEnabled) {
            networkType.setText(Network.getMobileNetworkType(getApplicationContext()));
        }

        networkType.setVisibility(mobileDataEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.networkTypeLabel).setVisibility(mobileDataEnabled ? View.VISIBLE : View.GONE);

    }

    /**
     * Fills the rows that do not change, then binds the usage views and starts the periodic
     * refresh.
     */
    private void initView() {
        // Joins brand and model with one space, so a brand "Acme" and model "X1" display as "Acme
        // X1".
        CharSequence model = Specifications.getBrand() + " " + Specifications.getModel();
        ((TextView) findViewById(R.id.androidVersion)).setText(Specifications.getOsVersion());
        ((TextView) findViewById(R.id.androidModel)).setText(model);

        TextView imei = (TextView) findViewById(R.id.androidImei);
        String deviceId = Phone.getDeviceId(getApplicationContext());

        // A null device id is shown as the not_available string instead of leaving the row blank.
        imei.setText(deviceId == null ? getString(R.string.not_available) : deviceId);
        ((TextView) findViewById(R.id.androidRoot)).setText(getString(Specifications.isRooted() ? R.string.yes : R.string.no));

        updateWifiData(Wifi.isEnabled(getApplicationContext()));
        updateBluetoothData(Bluetooth.isEnabled());
        updateMobileData(Network.isMobileDataEnabled(getApplicationContext()));

        // These views must be bound before the post below, because the Runnable writes to them on
        // its first run.
        mMemoryBar = (ProgressBar) findViewById(R.id.memoryBar);
        mMemoryUsed = (TextView) findViewById(R.id.memoryUsed);
        mMemoryFree = (TextView) findViewById(R.id.memoryFree);
        mStorageBar = (ProgressBar) findViewById(R.id.storageBar);
        mStorageUsed = (TextView) findViewById(R.id.storageUsed);
        mStorageFree = (TextView) findViewById(R.id.storageFree);


        // The first refresh runs on the main looper after onCreate returns; each run then queues
        // the next one itself.
        mHandler.post(runnable);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        final Intent page = new Intent(getApplicationContext(), MainActivity.class);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(page);
                finish();
                mAdIsLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                startActivity(page);
                finish();
            }
        });
    }

    /**
     * Requests a banner for the adView in the layout; its container is made visible only in
     * onAdLoaded.
     */
    void initBannerAds()
    {
        lagerBanner = (LinearLayout) this.findViewById(R.id.lagerBanner);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.LARGE_BANNER);
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        //make sure Ad is fully loaded only then make layout visible
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                lagerBanner.setVisibility(View.VISIBLE);
            }

        });

    }

    /**
     * Starts an interstitial request only when none is marked in progress and none is already
     * loaded.
     */
    private void loadedAds()
    {

        if (!mAdIsLoading && !mInterstitialAd.isLoaded())
        {
            mAdIsLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }


    /**
     * Shows the interstitial when it exists and is loaded; otherwise falls back to starting a
     * load.
     */
    private void showInterstitial() {

        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else
        {
            loadedAds();
        }
    }

    /**
     * Creates a new interstitial, marks a load as in progress and requests an ad.
     */
    void initInterstitials()
    {
        mInterstitialAd = new InterstitialAd(Info_device.this);

        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


        AdRequest adRequest = new AdRequest.Builder().build();

        mAdIsLoading = true;
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mAdIsLoading = false;
            }

            // Each failure builds another InterstitialAd and request, replacing mInterstitialAd
            // and any listener the back handlers had set.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Load the next interstitial.
                 initInterstitials();

            }

        });
    }

    @Override
    public void onPause() {
        // The banner is paused while the screen is not in front and resumed in onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        // Stops the 10-second refresh, which would otherwise keep running for the closed screen.
        mHandler.removeCallbacks(runnable);
        Runtime.getRuntime().gc();
        System.gc();
    }

    
    // Refreshes memory and storage usage, then reschedules itself every 10 seconds
    private Runnable runnable = new Runnable() {
        // Reads memory and storage figures, updates both bars and their labels, then schedules
        // itself again.
        public void run() {


            int[] memory = Memory.readMemoryInfo();
            StorageDetails storageDetails = Storage.getStorageDetails();

            // Index 1 is treated as total and index 2 as free; with 4000000 total and 1000000
            // free, the bar shows 3000000 of 4000000. With integer division by 1024, the labels
            // read "2929 MB" used and "976 MB" free.
            mMemoryBar.setMax(memory[1]);
            mMemoryBar.setProgress(memory[1] - memory[2]);
            String memoryUsed = ((memory[1] - memory[2]) / 1024 + " MB");
            mMemoryUsed.setText(memoryUsed);
            String memoryFree = (memory[2] / 1024 + " MB");
            mMemoryFree.setText(memoryFree);



            // The total and free storage values are cast to int for the ProgressBar range but
            // printed uncast, with the MB label added as is.
            mStorageBar.setMax((int) storageDetails.total);
            mStorageBar.setProgress((int) (storageDetails.total - storageDetails.free));
            String storageUsed = (storageDetails.total - storageDetails.free + " MB");
            mStorageUsed.setText(storageUsed);
            String storageFree = (storageDetails.free + " MB");
            mStorageFree.setText(storageFree);



            // 10000 ms delay; this self-posting loop runs until onDestroy removes the callback.
            mHandler.postDelayed(this, 10000);
        }
    };
}
