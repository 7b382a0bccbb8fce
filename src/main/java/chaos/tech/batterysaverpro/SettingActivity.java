/*
 * Builds one toggle per setting from three arrays matched by index, shows each toggle's stored
 * value, and writes every change straight back to the "SHAREPRE" preferences under the same key.
 */
package chaos.tech.batterysaverpro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

/**
 * A switch for each setting that notification_service reads, under its key in "SHAREPRE" and
 * with the default that the service reads it with.
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * The three arrays are read side by side by index, so an entry added to one needs its match at
     * the same place in the other two, or the loop pairs the wrong key and default, or throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] SWITCHES = {R.id.swNotifyBatteryInfo, R.id.swChargeTime, R.id.swFullBattery,
            R.id.swAntiTheft, R.id.swVibrate, R.id.swWifiOff, R.id.swAutoKill};
    private static final String[] KEYS = {"SETTING_NOTIFY_BATTERY_INFO", "SETTING_CHOPHEPHIENTHITHOIGIANSAC",
            "SETTING_BAOPINDAY", "SETTING_ANTI_THEFT_ALARM", "SETTING_VIBRATE", "SETTING_TAT_WIFI_TU_DONG", "rb_auto_kill"};
    /**
     * A default applies only while its key has never been written; rb_auto_kill, for example,
     * reads as on until its switch is first turned off.
     */
    private static final boolean[] DEFAULTS = {true, true, false, false, true, false, true};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        final SharedPreferences sharedPreferences = getSharedPreferences("SHAREPRE", MODE_PRIVATE);
        for (int i = 0; i < SWITCHES.length; i++) {
            // The key is copied into a final local so the listener made in this pass keeps its own
            // key, not the loop index.
            final String key = KEYS[i];
            CompoundButton setting = (CompoundButton) findViewById(SWITCHES[i]);
            // The stored state is set before the listener is attached, so this first setChecked
            // writes nothing back.
            setting.setChecked(sharedPreferences.getBoolean(key, DEFAULTS[i]));
            setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    sharedPreferences.edit().putBoolean(key, checked).commit();
                }
            });
        }
    }
}
