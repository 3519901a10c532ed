/*
 * Stand-in for the system's per-process memory accounting behind
 * ActivityManager.getProcessMemoryInfo, which Robolectric leaves unanswered (null).
 * Each pid gets a Debug.MemoryInfo whose PSS is that process's proportional set size as this
 * host's kernel reports it (/proc/<pid>/smaps_rollup), 0 when there is no such process here.
 * Everything else stays Robolectric's ShadowActivityManager.
 */
package device;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessMemoryActivityManager extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = pssKb(pids[i]);
        }
        return infos;
    }

    private static int pssKb(int pid) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/smaps_rollup"))) {
                if (line.startsWith("Pss:")) {
                    return Integer.parseInt(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | RuntimeException e) {
            // no such process on this host
        }
        return 0;
    }
}
