package com.brimemex.lhrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceFactsAndEvents() {
        ShadowBuild.setManufacturer("Acme");
        MainActivity activity = start();
        assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, activity.GetAndroidVersion());
        assertEquals("Acme", activity.GetManufacture());
        assertEquals("com.sydador.lhrggjf.tiansheng", activity.GetPacketName());
        assertTrue(activity.IsSimulator());
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(activity.IsSimulator());
        assertTrue(activity.MakePhotoDir().endsWith("/DCIM"));

        activity.NotifyAlbum("/sdcard/DCIM/p.jpg");
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/p.jpg", scan.getDataString());

        activity.LogEvent("gameResReqError", "{\"url\":\"http://127.0.0.1/res\",\"error\":404}", 1);
        activity.LogEventOnlyName("gameResReqBegin", 1);
    }

    private static void battery(Context context, int level, int scale) {
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
        idle();
    }

    @Test
    public void batteryReachesTheGameOnChangesOfThreePoints() {
        MainActivity activity = start();
        activity.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 160).putExtra("scale", 200));
        activity.RegisterBattery();
        idle();
        battery(activity, 78, 100);
        battery(activity, 77, 100);
        battery(activity, 79, 100);
        assertEquals(Arrays.asList(
                "OneSDKListener.SDKCallbackUnity(battery_receiver:battery=80)",
                "OneSDKListener.SDKCallbackUnity(battery_receiver:battery=77)"), UnityMessages.all());
    }

    @Test
    public void brightnessIsCappedAtTheSystemValueUnlessForced() {
        MainActivity activity = start();
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        float[] seen = new float[6];
        activity.BrightnessSetValue(0.9f);
        idle();
        seen[0] = activity.getWindow().getAttributes().screenBrightness;
        activity.BrightnessSetValue(0.2f);
        idle();
        seen[1] = activity.getWindow().getAttributes().screenBrightness;
        activity.BrightnessSetValueForce(0.9f);
        idle();
        seen[2] = activity.getWindow().getAttributes().screenBrightness;
        activity.onWindowFocusChanged(true);
        idle();
        seen[3] = activity.getWindow().getAttributes().screenBrightness;
        activity.BrightnessRecover();
        idle();
        seen[4] = activity.getWindow().getAttributes().screenBrightness;
        activity.onWindowFocusChanged(true);
        idle();
        seen[5] = activity.getWindow().getAttributes().screenBrightness;
        assertEquals(Arrays.toString(new float[] {0.4f, 0.2f, 0.9f, 0.4f, -1f, -1f}), Arrays.toString(seen));
    }

    private static List<String> memoryReports() {
        List<String> reports = new ArrayList<>();
        for (String m : UnityMessages.all())
            if (m.matches("OneSDKListener\\.SDKCallbackUnity\\(memory:USS=\\d+,RSS=\\d+,PSS=\\d+\\)")) reports.add(m);
        return reports;
    }

    @Test
    public void memoryReportsEverySecondAndWarningsAfterLogin() throws Exception {
        MainActivity activity = start();
        activity.DebugMemory(true);
        long deadline = System.currentTimeMillis() + 5000;
        while (memoryReports().size() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        activity.DebugMemory(false);
        Thread.sleep(300);
        int count = memoryReports().size();
        assertTrue(count >= 2);
        Thread.sleep(1300);
        assertEquals(count, memoryReports().size());

        ShadowLog.clear();
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, UnityMessages.all().size());
        activity.Login();
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(Arrays.asList(
                "OneSDKListener.SDKCallbackUnity(login:result=0,uid=guest,count=1)",
                "OneSDKListener.SDKCallbackUnity(onLowMemory)",
                "OneSDKListener.SDKCallbackUnity(onTrimMemory:level=10)"), UnityMessages.all());
    }
}
