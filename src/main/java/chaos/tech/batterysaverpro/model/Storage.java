/*
 * Measures the data partition with StatFs and converts its block counts to whole MB.
 */
package chaos.tech.batterysaverpro.model;

import android.os.Environment;
import android.os.StatFs;

public class Storage {

    // The data storage, where apps and their files are kept.
    public static StorageDetails getStorageDetails() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        StorageDetails details = new StorageDetails();
        // Bytes are divided by 1048576 and truncated: 256000 blocks of 4096 bytes give 1000 MB.
        details.total = stat.getBlockCountLong() * stat.getBlockSizeLong() / (1024 * 1024);
        details.free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
        return details;
    }
}
