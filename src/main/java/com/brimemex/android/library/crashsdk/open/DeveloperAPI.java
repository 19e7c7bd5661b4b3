/*
 * Holds one switch that CrashType.getCrashPath reads on every call.
 */
package com.brimemex.android.library.crashsdk.open;

/** 开发者设置 */
public enum DeveloperAPI {
    INSTANCE;

    /** Crash files go under the external files dir when it can be used */
    public boolean sExternalPath = false;
}
