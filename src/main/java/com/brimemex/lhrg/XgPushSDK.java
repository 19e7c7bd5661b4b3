/*
 * Schedules local notifications through AlarmReceiver from a date string. The delay in seconds is
 * computed once, and each further day adds a day's worth of seconds and the next request code.
 */
package com.brimemex.lhrg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Local notifications through AlarmReceiver. The date is local time "yyyy-MM-dd HH:mm:ss" and the
 * notification id is the alarm's request code.
 */
public class XgPushSDK {
	private static final long DAY_SECONDS = 24 * 60 * 60;

	private MainActivity mContext = null;

	public XgPushSDK(MainActivity context)
	{
		mContext = context;
	}

	public void PushLocalNotification(long id, String title, String content, String date)
	{
		PushLocalNotificationLoop(id, title, content, date, 1);
	}

	/**
	 * One alarm a day, dayloop in all, with request codes id, id+1, ...
	 */
	public void PushLocalNotificationLoop(long id, String title, String content, String date, int dayloop)
	{
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			mContext.LogPhone("PushLocalNotification bad date = " + date);
			return;
		}
		// A date in the past gives a negative delay, and the division truncates toward zero.
		int secondsFromNow = (int) ((time.getTime() - System.currentTimeMillis()) / 1000);
		for (int i = 0; i < dayloop; i++)
		{
			// Example: dayloop 3 with a date one hour ahead schedules delays of 3600, 90000 and
			// 176400 seconds with codes id, id+1 and id+2.
			AlarmReceiver.startAlarm(mContext, title, content, (int) (secondsFromNow + i * DAY_SECONDS), (int) id + i);
		}
	}

	public void ClearLocalNotification()
	{
		AlarmReceiver.clearNotification(mContext);
	}
}
