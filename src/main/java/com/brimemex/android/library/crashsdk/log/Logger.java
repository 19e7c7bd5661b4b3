/*
 * Thin wrapper over android.util.Log. The tag is fixed at creation, either the class's simple name
 * or a given string, and each level is forwarded with the message turned into a String.
 */
package com.brimemex.android.library.crashsdk.log;

import android.util.Log;

/** 日志工具, over android.util.Log with the logger's name as the tag */
public final class Logger {
	private final String mTag;

	private Logger(String tag) {
		mTag = tag;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public void debug(CharSequence msg) {
		// String.valueOf turns a null message into "null" instead of handing null to Log.
		Log.d(mTag, String.valueOf(msg));
	}

	public void info(CharSequence msg) {
		Log.i(mTag, String.valueOf(msg));
	}

	public void warn(CharSequence msg) {
		Log.w(mTag, String.valueOf(msg));
	}

	public void error(CharSequence msg) {
		Log.e(mTag, String.valueOf(msg));
	}
}
