/*
 * Reads the data storage once when the screen opens and shows it as a bar filled to the used part,
 * with the used and free sizes as text.
 */
package chaos.tech.batterysaverpro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import chaos.tech.batterysaverpro.model.Storage;
import chaos.tech.batterysaverpro.model.StorageDetails;

/**
 * The data storage, used and free, in MB.
 */
public class StorageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);

        StorageDetails storage = Storage.getStorageDetails();
        // Used is total minus free: for 1000 MB total and 250 MB free the bar's max is 1000, its
        // progress 750, and the texts read 750 MB and 250 MB.
        long used = storage.total - storage.free;
        ProgressBar bar = (ProgressBar) findViewById(R.id.storageBar);
        bar.setMax((int) storage.total);
        bar.setProgress((int) used);
        ((TextView) findViewById(R.id.storageUsed)).setText(used + " MB");
        ((TextView) findViewById(R.id.storageFree)).setText(storage.free + " MB");
    }
}
