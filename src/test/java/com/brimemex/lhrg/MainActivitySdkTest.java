package com.brimemex.lhrg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    private static String agentLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKAgent")) log.append(item.msg).append('\n');
        return log.toString();
    }

    @Test
    public void loginPayAndSubmitGoThroughTheAgent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.IsHasLogin());
        activity.Login();
        assertTrue(activity.IsHasLogin());
        assertEquals(1, activity.GetLoginCount());
        activity.Logout();
        assertFalse(activity.IsHasLogin());
        activity.Pay("o1", 600, "gems", "p1", "60 gems", "{}", "");
        assertEquals(Arrays.asList(
                "OneSDKListener.SDKCallbackUnity(login:result=0,uid=guest,count=1)",
                "OneSDKListener.SDKCallbackUnity(logout:result=0)",
                "OneSDKListener.SDKCallbackUnity(pay:orderid=o1,result=5)"), UnityMessages.all());

        activity.SyncUserInfo("r1", "Hero", "12", 3, "Zone3", "Guild", "100", "2", "1700000000");
        activity.SyncUserInfo2("z3", "u9", "p4", "Mage", "F", "5000", "t1", "Elder", "f1|f2");
        activity.SyncUserInfo3("1700000001", "127.0.0.1", null, "", "", "", "", "");
        activity.SubmitUserInfo_ROLE_LEVEL_CHANGE();
        assertTrue(agentLog().contains("submit ROLE_LEVEL_CHANGE: roleId=r1,roleName=Hero,lv=12,zoneId=3,"
                + "zoneName=Zone3,partyName=Guild,balance=100,vip=2,roleCreateTime=1700000000,zoneIdStr=z3,"
                + "unionId=u9,professionId=p4,professionName=Mage,sex=F,fight=5000,unionTitleId=t1,"
                + "unionTitleName=Elder,friendList=f1|f2,serverIp=127.0.0.1,serverPort=\n"));
    }

    @Test
    public void debugLoginAnswersInitWithoutAnAgent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().isDebugLogin = true;
        MainActivity activity = controller.setup().get();
        activity.Login();
        assertFalse(activity.IsSDKInit());
        assertFalse(activity.IsHasLogin());
        activity.UnityInitFinished();
        assertEquals(Arrays.asList("CGAndroid.OnSDKInit(success)"), UnityMessages.all());
        assertEquals("", agentLog());
    }

    @Test
    public void forwardersReachTheAgent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.ScanBusinessAllPlatform("qr");
        activity.CallByString("share", "x");
        activity.ShareImage("/sdcard/a.png", 2);
        String log = agentLog();
        for (String s : new String[] {"onCreate", "onResume", "ScanBusinessAllPlatform qr", "CallByString share x", "ShareImage /sdcard/a.png 2"})
            assertTrue(s, log.contains(s + "\n"));
    }

    @Test
    public void sdkInitSuccessAsksForPermissionsNotGranted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        activity.OnSdkInitSucess();
        List<String> expected = new ArrayList<>(Arrays.asList(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
        expected.removeAll(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.CAMERA));
        assertTrue(expected.contains(Manifest.permission.RECORD_AUDIO));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(expected.toArray(), request.requestedPermissions);
    }

    /** System.exit is turned into an exception by a SecurityManager (allowed on JDK 17), so ReStart runs unchanged. */
    @Test
    public void reStartSetsAnAlarmOneSecondAheadBeforeExiting() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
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
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 1000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isActivity());
    }
}
