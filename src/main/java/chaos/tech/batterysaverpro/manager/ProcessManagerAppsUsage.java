package chaos.tech.batterysaverpro.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the running processes from /proc. On a phone each app runs in processes named after its
 * package, "package" or "package:name", so only names of that form are listed.
 */
public class ProcessManagerAppsUsage {

    private static final String PROCESS_NAME = "[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)+(:.*)?";

    public static List<Process> getRunningApps() {
        List<Process> processes = new ArrayList<>();
        for (File file : new File("/proc").listFiles()) {
            if (file.getName().matches("\\d+")) {
                String name = readName(file);
                if (name.matches(PROCESS_NAME)) {
                    processes.add(new Process(Integer.parseInt(file.getName()), name));
                }
            }
        }
        return processes;
    }

    // The name is the first of the NUL-separated words of cmdline; kernel threads have none.
    private static String readName(File proc) {
        try (RandomAccessFile cmdline = new RandomAccessFile(new File(proc, "cmdline"), "r")) {
            String line = cmdline.readLine();
            return line == null ? "" : line.split("\0")[0];
        } catch (IOException e) {
            // the process ended while the list was read
            return "";
        }
    }

    public static class Process {
        public final int pid;
        public final String name;

        public Process(int pid, String name) {
            this.pid = pid;
            this.name = name;
        }

        public String getPackageName() {
            return name.split(":")[0];
        }

        public ApplicationInfo getApplicationInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
            return context.getPackageManager().getApplicationInfo(getPackageName(), flags);
        }
    }
}
