/*
 * Contract for a crash module: init starts it and getCrashType names its kind.
 */
package com.brimemex.android.library.crashsdk.sys;

/** 崩溃处理模块 */
public interface CrashHandler {
    void init();

    CrashType getCrashType();
}
