package chaos.tech.batterysaverpro.util;

import android.media.MediaPlayer;
import android.os.Vibrator;

public class Constants {

    /**
     * The alarm that notification_service starts on one unplug and stops on the next, shared so
     * that a later broadcast finds it.
     */
    public static class Preferences {
        public static MediaPlayer mediaPlayer;
        public static Vibrator vibrator;
    }
}
