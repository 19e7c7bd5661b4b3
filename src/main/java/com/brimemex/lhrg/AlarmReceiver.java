/*
 * Schedules local notifications through AlarmManager and posts them when the alarm broadcast
 * arrives. startAlarm packs the title and label into an intent aimed at this receiver and records
 * its PendingIntent in the shared static piList. onReceive later reads those extras back and
 * builds the notification, but only when the app is not in the foreground. clearNotification
 * removes shown notifications, cancels every alarm recorded in piList, then empties it.
 */
package com.brimemex.lhrg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver
{
	/**
	 * Fires once, secondsFromNow seconds after the call in wall-clock time; for example, 3600
	 * gives an alarm one hour out. triggerTimeInt is the PendingIntent request code, so a second
	 * call with the same code reuses that PendingIntent and FLAG_UPDATE_CURRENT swaps in the new
	 * title and label.
	 */
	public static void startAlarm(Activity activity, String title, String label, int secondsFromNow, int triggerTimeInt)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, secondsFromNow);
		long alarmTime = c.getTimeInMillis();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent ii = new Intent(activity, AlarmReceiver.class);
		
		System.out.println(activity.getPackageName());
		ii.putExtra("name",activity.getPackageName());
		
		ii.putExtra("title", title);
		ii.putExtra("label", label);
		PendingIntent pi = PendingIntent.getBroadcast(activity, triggerTimeInt, ii, PendingIntent.FLAG_UPDATE_CURRENT);
		

		// RTC_WAKEUP wakes the device at the trigger time even if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);	
		// Each call appends, so the same PendingIntent can appear more than once; cancelling it
		// twice has no extra effect.
		piList.add(pi);      
	}
	public static void clearNotification(Context context){
		NotificationManager mNM =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		// Removes every notification this app has posted, not only the alarm ones.
		mNM.cancelAll();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for(PendingIntent pi:piList){
			am.cancel(pi); 
		}
		piList.clear();
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// While AndroidTool.isForeground reports true, the alarm is dropped with no notification,
		// and nothing here reschedules it.
		if (!AndroidTool.isForeground(context))
		{
			NotificationManager notificationManager;
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Bundle bb =intent.getExtras();
			System.out.println(bb.get("title"));
			Class c = null;
			try {
				c = context.getClassLoader().loadClass("com.brimemex.lhrg.MainActivity");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				Log.i("AlarmReceiver", e1.toString()); 
				return;
			}
			PackageManager pm = context.getPackageManager();
			ApplicationInfo applicationInfo;
			try {
				applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.i("AlarmReceiver", e.toString()); 
				return;
			}
			int appIconResId = applicationInfo.icon;
			// Math.random() lies in [0,1), so ids run from 1 to 10000; a repeated id replaces the
			// earlier notification instead of adding a new one.
			int id = (int) (Math.random() * 10000 + 1);
			// Tapping the notification opens MainActivity; the random id doubles as the request
			// code, and auto-cancel removes the notification on tap.
			PendingIntent contentIntent = PendingIntent.getActivity(context, id, new Intent(context, c), 0);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(appIconResId)
			.setTicker("通知来了")
			.setContentTitle((String) bb.get("title"))
			.setContentText((String)bb.get("label"))
			.setWhen(System.currentTimeMillis())
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setAutoCancel(true)
			.setOngoing(false)
			.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
			.setContentIntent(contentIntent);
		   Notification notification = mBuilder.build();
			notificationManager.notify(id,notification);
		}
		
	}
    public static List<PendingIntent> piList = new ArrayList<PendingIntent>();
}
