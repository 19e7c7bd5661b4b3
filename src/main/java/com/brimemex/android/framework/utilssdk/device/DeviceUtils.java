/*
 * Static helpers that read facts about the device and process. They give the current process name
 * from ActivityManager and a random UUID kept in a private SharedPreferences file, so it stays the
 * same across launches. They also give the network type through NetworkUtils, a root check that
 * looks for su files, and Build.DISPLAY as the ROM string. Nothing is cached in memory apart from
 * what SharedPreferences holds.
 */
package com.brimemex.android.framework.utilssdk.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.brimemex.android.framework.utilssdk.base.NetworkUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 设备信息工具类
 */
public final class DeviceUtils {
    private static final String PREFS_NAME = "DEVICEUTILS";
    private static final String KEY_UUID = "UUID";
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/",
            "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};

    /**
     * 当前进程名, null when this process is not among the running ones.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so it is checked before the loop.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The match is by pid because an app can run several processes with different
                // names.
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * 设备唯一标识: made once and kept in SharedPreferences.
     */
    public static synchronized String getUniqueDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes before returning, unlike apply, so a second call finds the stored
            // value.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * 网络状态: "wifi", "3g", "2g" or null.
     */
    public static String getNetworkState(Context context) {
        // Returns whatever the NetworkUtils instance reports; nothing is added here.
        return NetworkUtils.getInstance(context).getNetType(context);
    }

    /**
     * 是否root: an su binary in one of the usual system folders.
     */
    public static boolean isRoot() {
        // Returns true at the first folder holding a file named su; only its existence is checked.
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getRom() {
        return Build.DISPLAY;
    }
}
