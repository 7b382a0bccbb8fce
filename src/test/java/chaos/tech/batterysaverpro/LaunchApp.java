/*
 * Drives the whole app in one JUnit method and prints what it shows. It finds the launcher
 * activity from the launch intent, builds it, sends a sticky battery broadcast, advances the main
 * looper clock, then builds and starts whichever service was requested and prints the visible
 * texts and every notification's texts to standard output. Nothing is asserted, so the run passes
 * unless a step throws.
 */
package chaos.tech.batterysaverpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app under Robolectric as a phone would. The launcher intent
 * opens the home screen, the phone sends its battery broadcast, the scan runs out, the service
 * that the home screen asked for is created, and the texts shown and notifications posted are
 * printed. README: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the launch intent, so the run follows whichever
        // activity the manifest names as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        // Sticky, so a receiver registered later still gets it: 57 of 100, unplugged (0), 3980 mV
        // and 312 tenths of a degree, that is 31.2 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3980)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));

        // Thirteen seconds of main-looper time run every delayed task due by then; anything posted
        // for later does not fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));

        Intent started = shadowOf(app).getNextStartedService();
        // Null when the home screen asked for no service; then only the screen is printed.
        if (started != null) {
            // Robolectric only records a requested service, so it is built by hand here, created,
            // then given one start command with flags 0 and start id 1.
            Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), started).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("== " + launcher.getSimpleName() + " ==");
        print(home.getWindow().getDecorView(), "");
        // The view is cast to WaveLoadingView, so the layout's waveLoadingView must be that class
        // for the run to get this far.
        System.out.println("centre title: " + ((me.itangqi.waveloadingview.WaveLoadingView) home.findViewById(R.id.waveLoadingView)).getCenterTitle());
        System.out.println("== service started: " + (started == null ? "none" : started.getComponent().getShortClassName()) + " ==");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            StringBuilder text = new StringBuilder();
            // Each notification must carry a contentView; its RemoteViews are inflated against the
            // application so their texts can be walked.
            collect(notification.contentView.apply(app, null), text);
            System.out.println("notification:" + text);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped with its whole subtree, so only what the user
        // would see is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and every line gets the same indent, however deep the view.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void collect(View view, StringBuilder text) {
        // Unlike print, every TextView counts here whatever its visibility, even an empty one,
        // each added after a space.
        if (view instanceof TextView) {
            text.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
