/*
 * Checks MainActivity's startup. onCreate must build its helper objects, add the GL view and
 * answer UnityInitFinished with an init message. The tests also cover Bomb's memory check on a
 * machine with enough RAM, and an early finish when a Unity activity already bases a task. The
 * helpers are read by reflection, and the GL view is found by walking the window's view tree.
 */
package com.brimemex.lhrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Depth-first search of the view tree that returns the first MyGLSurfaceView found, or null if
     * there is none.
     */
    private static MyGLSurfaceView findGlView(View view) {
        if (view instanceof MyGLSurfaceView) return (MyGLSurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MyGLSurfaceView found = findGlView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startsThroughOnCreateAndAnswersUnityInitFinished() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // These fields are private, so reflection checks that onCreate assigned each one.
        for (String helper : new String[] {"mAliSDKAgent", "mXgPush", "mPhoneCamera", "mBrightManager", "mAliyun"}) {
            Field field = MainActivity.class.getDeclaredField(helper);
            field.setAccessible(true);
            assertNotNull(helper, field.get(activity));
        }
        MyGLSurfaceView gl = findGlView(activity.getWindow().getDecorView());
        assertNotNull(gl);
        // The GL view is laid out only one pixel wide.
        assertEquals(1, gl.getLayoutParams().width);
        assertTrue(activity.IsSDKInit());

        activity.UnityInitFinished();
        assertEquals("CGAndroid.OnSDKInit(success)", UnityMessages.all().get(0));

        // The window's view state is saved with the activity's.
        Bundle saved = new Bundle();
        // saveInstanceState must include the window's view hierarchy under Android's standard key.
        controller.saveInstanceState(saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));
    }

    /** Only the large-memory branch is reachable without faking /proc/meminfo. */
    @Test
    public void bombLeavesTheActivityRunningOnThisMachine() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long totalKb;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first line of /proc/meminfo is "MemTotal: <n> kB", so the second token is total
            // RAM in kB. Dividing by 1024 gives the MB value that getTotalRamInt must match.
            totalKb = Long.parseLong(reader.readLine().split("\\s+")[1]);
        }
        assertEquals(totalKb / 1024, AndroidTool.getTotalRamInt(activity));
        // At 1300 MB or more, Bomb must neither finish the activity nor kill the process.
        assertTrue(totalKb / 1024 >= 1300);
        activity.Bomb();
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void finishesWhenTheUnityActivityAlreadyBasesATask() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, UnityPlayerNativeActivity.class);
        // The component is registered with the package manager, and the fake task list reports it
        // as a task's base activity. MainActivity then finishes itself during setup.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(task.baseActivity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }
}
