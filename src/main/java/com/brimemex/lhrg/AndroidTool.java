/*
 * Answers two device questions: total memory in whole megabytes, and whether this app's own
 * process is running with foreground importance.
 */
package com.brimemex.lhrg;

import android.app.ActivityManager;
import android.content.Context;

import com.brimemex.android.framework.utilssdk.base.NetworkUtils;

import java.util.List;

public class AndroidTool {
	/**
	 * Total RAM in MB, from /proc/meminfo through NetworkUtils.getMemoryTotal (bytes).
	 */
	public static int getTotalRamInt(Context context)
	{
		// Integer division drops the remainder, so 4294967296 bytes gives 4096 MB. Text that is
		// not a number throws NumberFormatException.
		return (int) (Long.parseLong(NetworkUtils.getMemoryTotal()) / (1024 * 1024));
	}

	/**
	 * True when this app's own process has foreground importance.
	 */
	public static boolean isForeground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list counts as not in foreground, and so does a list that lacks this process's
		// pid.
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo process : processes)
		{
			if (process.pid == android.os.Process.myPid())
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}
}
