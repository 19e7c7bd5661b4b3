/*
 * Gives each requested pid a MemoryInfo, filling only the one for this process and only its other*
 * fields.
 */
package com.brimemex.lhrg;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Robolectric answers getProcessMemoryInfo with null; this reads the own process's figures (kB)
 * from the kernel's /proc/self/smaps_rollup. Set for all tests in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            Debug.MemoryInfo info = infos[i] = new Debug.MemoryInfo();
            // Every other pid keeps an all-zero MemoryInfo, because /proc/self can describe only
            // the process that reads it.
            if (pids[i] != android.os.Process.myPid()) continue;
            // Where this file does not exist the open throws, the trace is printed and this entry
            // stays all zero.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/smaps_rollup"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    // A line such as "Pss:  2048 kB" splits into Pss:, 2048 and kB, so f[1] is the
                    // kB figure; the rollup's header line starts with an address range and matches
                    // none of the keys.
                    String[] f = line.split("\\s+");
                    if (f[0].equals("Pss:")) info.otherPss = Integer.parseInt(f[1]);
                    if (f[0].equals("Private_Dirty:")) info.otherPrivateDirty = Integer.parseInt(f[1]);
                    if (f[0].equals("Shared_Dirty:")) info.otherSharedDirty = Integer.parseInt(f[1]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return infos;
    }
}
