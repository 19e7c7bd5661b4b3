package com.brimemex.android.library.crashsdk.sys;

/** 模块注册表 */
public interface ModuleRegistry {
    <T extends CrashHandler> T getModule(Class<T> clazz);
}
