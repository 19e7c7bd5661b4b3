/*
 * Each kind of crash has the number sent to the server, the suffix of its files and a folder.
 * getCrashPath places the folder under the external files dir or the internal one, deciding again
 * on every call.
 */
package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;
import android.os.Environment;

import com.brimemex.android.library.crashsdk.open.DeveloperAPI;

import java.io.File;

/** 崩溃类型: its number for the server, its file suffix and its folder */
public enum CrashType {
    /**
     * Number 1; files end in .crash and live in the javacrash folder.
     */
    JAVACRASH(1, ".crash"),
    NATIVECRASH(2, ".dmp"),
    ANR(3, ".anr");

    private final int mCrashType;
    private final String mCrashSuffix;

    CrashType(int crashType, String crashSuffix) {
        mCrashType = crashType;
        mCrashSuffix = crashSuffix;
    }

    public int getCrashType() {
        return mCrashType;
    }

    public String getCrashSuffix() {
        return mCrashSuffix;
    }

    /** A folder per type, under the external files dir on the condition AbstractCrashHandler uses, else under the files dir */
    public String getCrashPath(Context context) {
        File root;
        // The external root is used only when sExternalPath is on and storage is mounted or not
        // removable; otherwise the files dir is used.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && DeveloperAPI.INSTANCE.sExternalPath) {
            root = context.getExternalFilesDir(null);
        } else {
            root = context.getFilesDir();
        }
        // For JAVACRASH with root R the path is R/crashsdk/javacrash; the folder is the enum name
        // in lower case.
        return root.getAbsolutePath() + File.separator + "crashsdk" + File.separator + name().toLowerCase();
    }
}
