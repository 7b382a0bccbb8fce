package chaos.tech.batterysaverpro.base;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the home screen.
 */
public class BaseDrawerActivity extends AppCompatActivity {
}
