/*
 * Runs real host processes whose command names look like package names, installs matching packages
 * in the shadow package manager, and checks what the app reads from /proc. Under test are the two
 * top rows of MainActivity, the ListUseCPU screen, ProcessManagerAppsUsage.getRunningApps, and
 * ListUsageApp's stat parsing, usage figures and sorting. The host's tick rate is set before each
 * test, every started process is kept in running and killed afterwards, and run waits until /proc
 * shows the new name. The tests need bash, sh, getconf and a Linux /proc.
 */
package chaos.tech.batterysaverpro.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.system.OsConstants;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chaos.tech.batterysaverpro.ListUseCPU;
import chaos.tech.batterysaverpro.MainActivity;
import chaos.tech.batterysaverpro.R;
import chaos.tech.batterysaverpro.model.ItemCache;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowOs;

/**
 * The phone's part: apps run as processes named after their packages, and are installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuUsageTest {
    // Busy for about a minute at most, should the test die before it stops it.
    private static final String BUSY = "i=0; while [ $i -lt 30000000 ]; do i=$((i+1)); done";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every process that run starts, so stopApps can kill each one whatever the test's result.
     */
    private final List<Process> running = new ArrayList<>();

    @Before
    public void phoneClock() throws Exception {
        // The phone's /proc is this machine's, and so is the clock that /proc counts in.
        Process getconf = new ProcessBuilder("getconf", "CLK_TCK").start();
        // Times in /proc/<pid>/stat are counted in clock ticks, so the code converting them must
        // see the host's CLK_TCK through the shadowed sysconf.
        ShadowOs.setSysconfValue(OsConstants._SC_CLK_TCK, Long.parseLong(new String(getconf.getInputStream().readAllBytes()).trim()));
    }

    @After
    public void stopApps() {
        for (Process process : running) {
            process.destroyForcibly();
        }
    }

    // Starts a process under the given name, running the shell command, and installs its package.
    private long run(String name, String label, String command) throws Exception {
        // exec -a sets the argument zero that /proc/<pid>/cmdline shows, and exec keeps the pid,
        // so the returned pid is the named sh; the command sits inside single quotes and must not
        // contain one.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + name + " sh -c '" + command + "'").start();
        running.add(process);
        // Until bash has exec'd, cmdline still shows the bash command, so this polls every 10 ms
        // for the new name, with no time limit.
        while (!new String(Files.readAllBytes(Paths.get("/proc/" + process.pid() + "/cmdline"))).startsWith(name)) {
            Thread.sleep(10);
        }
        // A null label leaves the process with no installed package.
        if (label != null) {
            PackageInfo info = new PackageInfo();
            // The package is the name up to any colon, so com.example.one:remote installs
            // com.example.one.
            info.packageName = name.split(":")[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).installPackage(info);
            // The icon gives the rows a drawable to show.
            shadowOf(app.getPackageManager()).setApplicationIcon(info.packageName, new ColorDrawable(Color.BLUE));
        }
        return process.pid();
    }

    private void runOwnProcess() throws Exception {
        // A process named after this app's own package, with an icon but no install through run;
        // the tests expect it to be left out of every list.
        run(app.getPackageName(), null, "sleep 60");
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.GREEN));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void twoAppsFillBothRowsAndTheListShowsThemHighestFirst() throws Exception {
        runOwnProcess();
        run("com.example.idle", "Idle", "sleep 60");
        run("com.example.busy", "Busy", BUSY);
        // Gives the busy loop a second of CPU time before the home screen reads it.
        Thread.sleep(1000);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Busy", text(home.getWindow().getDecorView(), R.id.txtAppName1));
        assertEquals("Idle", text(home.getWindow().getDecorView(), R.id.txtAppName2));
        // A non-zero figure of at most five characters such as 98.7%, against exactly 0.0% for the
        // sleeping app.
        assertTrue(text(home.getWindow().getDecorView(), R.id.txtPerCPU1).matches("[1-9][0-9.]{0,3}%"));
        assertEquals("0.0%", text(home.getWindow().getDecorView(), R.id.txtPerCPU2));
        assertNotNull(((ImageView) home.findViewById(R.id.imgAppTop2)).getDrawable());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_app2).getVisibility());

        home.findViewById(R.id.lnListItem).performClick();
        // Opens the list from the intent the row started; it holds two rows because this app's own
        // process is left out.
        ListUseCPU list = Robolectric.buildActivity(ListUseCPU.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getChildCount());
        assertEquals("Busy", text(rows.getChildAt(0), R.id.txtTitle));
        assertEquals("com.example.busy", text(rows.getChildAt(0), R.id.txtPackageName));
        assertEquals("Idle", text(rows.getChildAt(1), R.id.txtTitle));
        assertEquals("0.0%", text(rows.getChildAt(1), R.id.txtPerCPU2));
    }

    @Test
    public void oneAppHidesTheSecondRowAndNoneHidesTheBlock() throws Exception {
        runOwnProcess();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With only this app's process started, the whole block is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.lnListItem).getVisibility());

        run("com.example.one", "One", "sleep 60");
        // A new activity is built so that its launch reads the processes again; one app fills the
        // first row and hides the second.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lnListItem).getVisibility());
        assertEquals("One", text(home.getWindow().getDecorView(), R.id.txtAppName1));
        assertEquals(View.GONE, home.findViewById(R.id.linear_app2).getVisibility());
    }

    @Test
    public void runningAppsAreTheProcessesNamedAfterPackages() throws Exception {
        // The :remote suffix must be dropped from the package name, and a name with no package
        // form must not be listed.
        long pid = run("com.example.one:remote", null, "sleep 60");
        run("plainname", null, "sleep 60");
        ProcessManagerAppsUsage.Process found = null;
        List<String> names = new ArrayList<>();
        for (ProcessManagerAppsUsage.Process process : ProcessManagerAppsUsage.getRunningApps()) {
            names.add(process.name);
            if (process.pid == pid) {
                found = process;
            }
        }
        assertEquals("com.example.one", found.getPackageName());
        assertTrue(!names.contains("plainname"));
    }

    @Test
    public void statFieldsAreTheProcessCpuTimesAndABusyAppTakesAboutOneCpu() throws Exception {
        long idle = run("com.example.idle", null, "sleep 60");
        long busy = run("com.example.busy", null, BUSY);
        Thread.sleep(2000);
        ItemCache idleTimes = ListUsageApp.getSystemTime((int) idle);
        // The sleeping process has used no user, system or child time.
        assertEquals(0, idleTimes.uTime + idleTimes.sTime + idleTimes.cuTime + idleTimes.csTime);
        // Split on spaces, index 21 is the 22nd stat field, the start time in ticks; the split
        // holds because the command name sh has no spaces.
        String[] stat = new String(Files.readAllBytes(Paths.get("/proc/" + idle + "/stat"))).split(" ");
        assertEquals(Long.parseLong(stat[21]), idleTimes.startTime);
        assertTrue(ListUsageApp.getSystemTime((int) busy).uTime > 0);
        // Whole seconds of uptime and start time make this rough.
        float usage = ListUsageApp.getUsageOfCPUforApp((int) busy);
        // A loop that never sleeps uses about one CPU, 100 %; the bounds allow 30 to 150.
        assertTrue("busy " + usage, usage > 30 && usage < 150);

        // An app that has exited since it was listed used nothing.
        Process gone = new ProcessBuilder("true").start();
        gone.waitFor();
        assertEquals(0f, ListUsageApp.getUsageOfCPUforApp((int) gone.pid()), 0f);
    }

    @Test
    public void listDropsThisAppWhereverItStandsAndSortsHighestFirst() throws Exception {
        run("com.example.first", "First", "sleep 60");
        // This app's process sits between the two others, and only the two installed apps come
        // back.
        runOwnProcess();
        run("com.example.last", "Last", "sleep 60");
        List<String> names = new ArrayList<>();
        for (ItemCache item : ListUsageApp.getInfoApps(app)) {
            names.add(item.name);
        }
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("First", "Last")));

        List<ItemCache> items = new ArrayList<>();
        for (float perApp : new float[]{0.5f, 12.3f, 3f}) {
            ItemCache item = new ItemCache();
            item.perApp = perApp;
            items.add(item);
        }
        // compare sorts the list in place by perApp, highest first.
        ListUsageApp.compare(items);
        assertEquals(Arrays.asList(12.3f, 3f, 0.5f), Arrays.asList(items.get(0).perApp, items.get(1).perApp, items.get(2).perApp));
    }
}
