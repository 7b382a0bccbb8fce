/*
 * Estimates how much CPU each running non-system app has used and returns those apps sorted from
 * highest to lowest share. getInfoApps drives the work: for each running process it reads CPU
 * ticks and start time from /proc/<pid>/stat and the seconds since boot from /proc/uptime, turns
 * them into a percentage, and builds an ItemCache with label and icon. Results go into the static
 * apps list, which each call replaces and which is the very list returned after sorting.
 */
package chaos.tech.batterysaverpro.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.system.Os;
import android.system.OsConstants;

import chaos.tech.batterysaverpro.model.ItemCache;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUsageApp {


    public static List<ItemCache> list;
    public static ArrayList<ItemCache> apps;
    public static ArrayList<ItemCache> apps_new;

    /**
     * Returns the single line of /proc/<pid>/stat, or null when it can't be opened or read; an
     * opened file is closed either way.
     */
    public static String readProcessStat(int proc_num) {
        String str = null;
        RandomAccessFile randomAccessFile = null;

        try {
            randomAccessFile = new RandomAccessFile("/proc/" + proc_num + "/stat", "r");
            str = randomAccessFile.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    public static ItemCache getSystemTime(int proc_num) {
        ItemCache itemCache = new ItemCache();
        String read = readProcessStat(proc_num);
        // A process that has exited since it was listed has no stat file; its times stay zero.
        if (read == null) {
            return itemCache;
        }
        // Splits on single spaces and picks fields by fixed position, so the line must have at
        // least 22 fields. proc(5) numbers the fields from 1: utime is field 14, at index 13.
        String[] split = read.split(" ");
        itemCache.uTime = Long.parseLong(split[13]);
        itemCache.sTime = Long.parseLong(split[14]);
        itemCache.cuTime = Long.parseLong(split[15]);
        itemCache.csTime = Long.parseLong(split[16]);
        itemCache.startTime = Long.parseLong(split[21]);
        return itemCache;
    }

    public static int getNumberClockTicksPerSecond() {
        // The unit of the times in /proc/<pid>/stat, 100 on Linux.
        return (int) Os.sysconf(OsConstants._SC_CLK_TCK);
    }

    /**
     * Gives average CPU percent over the process's lifetime: own and child ticks, user and kernel,
     * over ticks per second are CPU seconds, divided by seconds since start. Example: 500 ticks at
     * 100 per second is 5 s; uptime 1000 s and start 90000 ticks (900 s) give 100 s of life, so
     * 5.0. The start is cut to whole seconds by integer division; the final division is float, so
     * a zero lifetime yields infinity or NaN, not an exception.
     */
    public static float getUsageOfCPUforApp(int proc_num) {
        ItemCache systemTime = getSystemTime(proc_num);
        int numberClockTicksPerSecond = getNumberClockTicksPerSecond();
        return 100.0F * ((float) (systemTime.uTime + systemTime.sTime + systemTime.cuTime + systemTime.csTime) / numberClockTicksPerSecond) / (getSystemUpTime() - systemTime.startTime / numberClockTicksPerSecond);
    }

    /**
     * Same read-one-line pattern as readProcessStat, for /proc/uptime; null on failure.
     */
    public static String readSystemUpTime() {
        String str = null;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile("/proc/uptime", "r");
            str = randomAccessFile.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    public static int getSystemUpTime() {
        String[] split = readSystemUpTime().split(" ");
        // Uses the first space-separated field of /proc/uptime, the seconds since boot, cut to
        // whole seconds. The second field is the idle time summed over all CPUs.
        return (int) Float.parseFloat(split[0]);
    }

    /**
     * Rebuilds both static lists from scratch on every call.
     */
    public static List<ItemCache> getInfoApps(Context context) {
        apps = new ArrayList<>();
        apps_new = new ArrayList<>();
        int posmy = 0;
        int count = 0;
        List<ProcessManagerAppsUsage.Process> processes = ProcessManagerAppsUsage.getRunningApps();
        for (ProcessManagerAppsUsage.Process process : processes) {
            try {
                ApplicationInfo info = process.getApplicationInfo(context, PackageManager.GET_META_DATA);
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    boolean exists = false;
                    ItemCache app = new ItemCache();
                    String package_ = info.packageName;
                    String name = context.getPackageManager().getApplicationLabel(info).toString();
                    app.uId = info.uid;
                    app.perApp = getUsageOfCPUforApp(process.pid);
                    app.packageName = info.packageName;
                    app.ico = context.getPackageManager().getApplicationIcon(app.packageName);
                    app.name = name;

                    // count is the number of apps added so far, so posmy becomes the index this
                    // entry takes in apps if it passes the duplicate check; a later matching
                    // process overwrites it.
                    if (package_.contains("chaos.tech")) {
                        posmy = count;
                    }
                    // skip apps already listed under the same label
                    for (int i = 0; i < apps.size(); i++) {
                        // The first process seen for a label is kept with its own CPU figure;
                        // later processes with that label are dropped, not added together.
                        if (apps.get(i).name.equals(app.name)) {
                            exists = true;
                            break;
                        } else
                            exists = false;

                    }

                    if (!exists) {
                        count++;
                        apps.add(app);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // drop this app itself from the list
        if (apps.size() > 0)
            apps.remove(posmy);

        return compare(apps);
    }

    /**
     * Sorts the given list in place, highest perApp first, and returns that same list.
     */
    public static List<ItemCache> compare(List<ItemCache> apps) {
        Collections.sort(apps, PersonComparator.decending(PersonComparator.getComparator(PersonComparator.ID_SORT)));
        return apps;
    }
}
