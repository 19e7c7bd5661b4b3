package com.brimemex.lhrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private MainActivity activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private final long at = System.currentTimeMillis() / 1000 * 1000 + 3_600_000;
    private final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at);

    @Before
    public void setUp() {
        AlarmReceiver.piList.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), android.os.Process.myPid(), null);
        info.importance = importance;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmAtTheDateShowsNotificationOnlyInBackground() {
        activity.PushLocalNotification(7, "Title", "Content", date);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertTrue(Math.abs(alarm.getTriggerAtMs() - at) < 2000);
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        fire(alarm);
        assertEquals(0, notifications.size());

        activity.PushLocalNotification(7, "Title", "Content", date);
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        fire(alarms.getScheduledAlarms().get(0));
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void loopSetsDailyAlarmsAndClearCancelsEverything() {
        activity.PushLocalNotificationLoop(20, "T", "C", date, 3);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());
        for (int i = 0; i < 3; i++) {
            ScheduledAlarm alarm = scheduled.get(i);
            assertTrue(Math.abs(alarm.getTriggerAtMs() - at - i * 86_400_000L) < 2000);
            assertEquals(20 + i, shadowOf(alarm.operation).getRequestCode());
        }
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        fire(scheduled.get(0));
        assertEquals(1, notifications.size());

        activity.ClearLocalNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());
    }
}
