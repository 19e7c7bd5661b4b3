/*
 * Checks local notifications. PushLocalNotification schedules an alarm for a given date, and when
 * the alarm fires, AlarmReceiver shows a notification only if the app is not in the foreground.
 * The loop variant schedules one alarm per day with consecutive request codes, and
 * ClearLocalNotification cancels both the alarms and any shown notifications. AlarmReceiver.piList
 * is static, so each test clears it first.
 */
package com.brimemex.lhrg;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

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
    /**
     * Truncating to whole seconds before adding one hour makes the second-precision date string
     * parse back to exactly this instant.
     */
    private final long at = System.currentTimeMillis() / 1000 * 1000 + 3_600_000;
    private final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at);
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager shown =
            shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

    private void fireFirst(int importance) {
        // Fakes this process's importance, which the receiver uses to decide between foreground
        // and background, before the first scheduled alarm fires.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo("app", android.os.Process.myPid(), null);
        info.importance = importance;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertAlarms(int id, int days) {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(days, scheduled.size());
        for (int i = 0; i < days; i++) {
            // Alarm i must fire i days after the date, within 2 seconds, with request code id + i.
            // For example, id 20 over 3 days gives codes 20, 21 and 22.
            assertTrue(Math.abs(scheduled.get(i).getTriggerAtMs() - at - i * 86_400_000L) < 2000);
            assertEquals(id + i, shadowOf(scheduled.get(i).operation).getRequestCode());
        }
    }

    @Test
    public void alarmAtTheDateShowsNotificationOnlyInBackground() {
        AlarmReceiver.piList.clear();
        activity.PushLocalNotification(7, "Title", "Content", date);
        assertAlarms(7, 1);
        // In the foreground the alarm fires but nothing is shown. The second push then reschedules
        // id 7 and fires it as a cached process.
        fireFirst(IMPORTANCE_FOREGROUND);
        assertEquals(0, shown.size());

        activity.PushLocalNotification(7, "Title", "Content", date);
        fireFirst(IMPORTANCE_CACHED);
        Notification n = shown.getAllNotifications().get(0);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void loopSetsDailyAlarmsAndClearCancelsEverything() {
        AlarmReceiver.piList.clear();
        activity.PushLocalNotificationLoop(20, "T", "C", date, 3);
        assertAlarms(20, 3);
        fireFirst(IMPORTANCE_CACHED);
        assertEquals(1, shown.size());

        activity.ClearLocalNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shown.size());
    }
}
