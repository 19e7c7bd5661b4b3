package com.brimemex.android.library.crashsdk.utils;

/**
 * ClassName: BaseCoreUtils
 * <p>Description: 基础工具类</p>
 */
public final class BaseCoreUtils {

    /**
     * Native method; calling it before its library loads throws UnsatisfiedLinkError.
     */
    public static final native String test();

}
