/*
 * Checks that MainActivity's game-facing SDK calls reach the SDK agent, whose actions show up as
 * log lines under the "SDKAgent" tag. It also checks that login, logout and payment answer the
 * game through UnityMessages. Further tests cover a debug login that skips the agent, the
 * permission request made after SDK init, and ReStart, which schedules a relaunch alarm and then
 * exits the process. Each test uses a fresh activity that Robolectric has taken through setup.
 */
package com.brimemex.lhrg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySdkTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Joins every SDKAgent log message with a trailing newline, so tests can match an exact suffix
     * of the calls in order.
     */
    private static String agentLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKAgent")) log.append(item.msg).append('\n');
        return log.toString();
    }

    @Test
    public void sdkCallsAndForwardersGoThroughTheAgent() {
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.CallByString("share", "x");
        activity.ShareImage("a.png", 2);
        String log = agentLog();
        // onResume is logged during setup. The two forwarded calls must be the last entries, in
        // call order.
        assertTrue(log, log.contains("onResume\n") && log.endsWith("CallByString share x\nShareImage a.png 2\n"));
        activity.Login();
        assertTrue(activity.IsHasLogin());
        assertEquals(1, activity.GetLoginCount());
        activity.Logout();
        assertFalse(activity.IsHasLogin());
        // Payment answers the game with result 5 for order o1, after the login and logout answers
        // in that order.
        activity.Pay("o1", 600, "gems", "p1", "60 gems", "{}", "");
        assertEquals(Arrays.asList(
                "OneSDKListener.SDKCallbackUnity(login:result=0,uid=guest,count=1)",
                "OneSDKListener.SDKCallbackUnity(logout:result=0)",
                "OneSDKListener.SDKCallbackUnity(pay:orderid=o1,result=5)"), UnityMessages.all());

        // The three Sync calls fill separate parts of one role record. The submit line joins all
        // of them, and the empty last argument of SyncUserInfo3 ends up as the empty serverPort.
        activity.SyncUserInfo("r", "n", "12", 3, "z", "p", "b", "2", "t");
        activity.SyncUserInfo2("zs", "u", "pi", "pn", "F", "50", "ti", "tn", "f");
        activity.SyncUserInfo3("t", "127.0.0.1", null, "", "", "", "", "");
        activity.SubmitUserInfo_ROLE_LEVEL_CHANGE();
        assertTrue(agentLog().contains("submit ROLE_LEVEL_CHANGE: roleId=r,roleName=n,lv=12,zoneId=3,zoneName=z,"
                + "partyName=p,balance=b,vip=2,roleCreateTime=t,zoneIdStr=zs,unionId=u,professionId=pi,professionName=pn,"
                + "sex=F,fight=50,unionTitleId=ti,unionTitleName=tn,friendList=f,serverIp=127.0.0.1,serverPort=\n"));
    }

    @Test
    public void debugLoginAnswersInitWithoutAnAgent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // isDebugLogin is set before setup, so onCreate already sees it. In that mode Login leaves
        // the player logged out, yet UnityInitFinished still reports success to the game.
        controller.get().isDebugLogin = true;
        MainActivity debug = controller.setup().get();
        debug.Login();
        assertFalse(debug.IsHasLogin());
        debug.UnityInitFinished();
        assertEquals(Arrays.asList("CGAndroid.OnSDKInit(success)"), UnityMessages.all());
    }

    @Test
    public void sdkInitSuccessAsksForPermissionsNotGranted() throws Exception {
        String[] all = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // A player who granted everything on an earlier run is asked nothing.
        shadowOf(activity.getApplication()).grantPermissions(all);
        // With every manifest permission granted, no request is made at all.
        activity.OnSdkInitSucess();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        List<String> granted = Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        List<String> expected = new ArrayList<>(Arrays.asList(all));
        expected.removeAll(granted);
        // All permissions except INTERNET and CAMERA are denied. The request must list exactly
        // those denied ones in manifest order, under request code 1.
        shadowOf(activity.getApplication()).denyPermissions(expected.toArray(new String[0]));
        activity.OnSdkInitSucess();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(expected.toArray(), request.requestedPermissions);
    }

    /** A SecurityManager (allowed on JDK 17) turns System.exit into an exception; ReStart runs unchanged. */
    @Test
    public void reStartSetsAnAlarmOneSecondAheadBeforeExiting() {
        int[] exitStatus = {-1};
        // The permissive checkPermission lets the test remove this manager again in finally.
        // checkExit records the status and throws, so ReStart's System.exit ends with an exception
        // the test catches instead of ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException();
            }
        });
        long before = System.currentTimeMillis();
        try {
            activity.ReStart();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exitStatus[0]);
        ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The RTC alarm must fire about one second after ReStart ran, within the window measured
        // around the call, and must start MainActivity.
        assertTrue(alarm.getTriggerAtMs() >= before + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        assertTrue(shadowOf(alarm.operation).isActivity());
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
