/*
 * Checks the activity's device queries and system hooks under Robolectric. These are the Android
 * version and manufacturer, the emulator guess from sensors, the photo folder and album scan,
 * battery and memory reports sent to the game, and window brightness. Work that the activity posts
 * to the main looper only takes effect after idle() drains that looper. Memory reports come from a
 * background timer, so that test waits in real time.
 */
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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    /**
     * JUnit makes a new test instance for each method, so every test gets a freshly created
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static void idle() {
        // Runs every task queued on the paused main looper, including broadcast deliveries and
        // posted window changes, before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceFactsAndEvents() {
        ShadowBuild.setManufacturer("Acme");
        assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, activity.GetAndroidVersion());
        assertEquals("Acme", activity.GetManufacture());
        assertEquals("com.sydador.lhrggjf.tiansheng", activity.GetPacketName());
        // With no light sensor registered, the activity reports a simulator. Adding one on the
        // next line flips the answer.
        assertTrue(activity.IsSimulator());
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(activity.IsSimulator());
        assertTrue(activity.MakePhotoDir().endsWith("/DCIM"));

        activity.NotifyAlbum("/sdcard/DCIM/p.jpg");
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/DCIM/p.jpg", scan.getDataString());

        // This call has no observable result here; the test only requires that it does not throw.
        activity.LogEvent("gameResReqError", "{\"url\":\"http://127.0.0.1/res\",\"error\":404}", 1);
    }

    /**
     * Sends a battery broadcast and drains the looper so the receiver has handled it before the
     * next step.
     */
    private void battery(int level, int scale) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
        idle();
    }

    @Test
    public void batteryReachesTheGameOnChangesOfThreePoints() {
        // The sticky broadcast, 160 of 200, is what the receiver sees on registration, giving 80%.
        // Then 78 differs by 2 and is not reported, 77 differs by 3 from 80 and is reported, and
        // 79 differs by 2 from 77 and is not reported.
        activity.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 160).putExtra("scale", 200));
        activity.RegisterBattery();
        idle();
        battery(78, 100);
        battery(77, 100);
        battery(79, 100);
        assertEquals(Arrays.asList(
                "OneSDKListener.SDKCallbackUnity(battery_receiver:battery=80)",
                "OneSDKListener.SDKCallbackUnity(battery_receiver:battery=77)"), UnityMessages.all());
    }

    private float brightness(Runnable call) {
        call.run();
        idle();
        // Reads the window's own brightness, where -1 means the window follows the system setting.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void brightnessIsCappedAtTheSystemValueUnlessForced() {
        // System brightness runs 0 to 255, so 102 is a cap of 0.4. BrightnessSetValue(0.9) is
        // clamped to 0.4, 0.2 is kept, and only the Force variant exceeds the cap.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        assertEquals(0.4f, brightness(() -> activity.BrightnessSetValue(0.9f)), 1e-4);
        assertEquals(0.2f, brightness(() -> activity.BrightnessSetValue(0.2f)), 1e-4);
        assertEquals(0.9f, brightness(() -> activity.BrightnessSetValueForce(0.9f)), 1e-4);
        // Regaining focus after a forced value returns to the capped 0.4. After BrightnessRecover
        // it stays at -1.
        assertEquals(0.4f, brightness(() -> activity.onWindowFocusChanged(true)), 1e-4);
        assertEquals(-1f, brightness(activity::BrightnessRecover), 1e-4);
        assertEquals(-1f, brightness(() -> activity.onWindowFocusChanged(true)), 1e-4);
    }

    private static long memoryReports() {
        return UnityMessages.all().stream()
                .filter(m -> m.matches("OneSDKListener\\.SDKCallbackUnity\\(memory:USS=\\d+,RSS=\\d+,PSS=\\d+\\)")).count();
    }

    @Test
    public void memoryReportsEverySecondAndWarningsAfterLogin() throws Exception {
        activity.DebugMemory(true);
        long deadline = System.currentTimeMillis() + 5000;
        while (memoryReports() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        activity.DebugMemory(false);
        Thread.sleep(300);
        long count = memoryReports();
        assertTrue(count >= 2);
        Thread.sleep(1300);
        assertEquals(count, memoryReports());

        // From here on, memory warnings before Login must send nothing. After Login, onLowMemory
        // and the RUNNING_LOW trim (level 10) are forwarded, while the UI_HIDDEN trim is not.
        ShadowLog.clear();
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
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
