/*
 * Blocks the main looper with a test listener's sleep and checks that the ANR watchdog writes
 * exactly one report file holding the blocked thread's stack. A helper thread ends the sleep by
 * interrupting the main thread. The finally block stops both that helper and any watchdog, so
 * neither leaks into later tests.
 */
package com.brimemex.android.library.crashsdk.anr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brimemex.android.library.crashsdk.open.TestAnrAPI;
import com.brimemex.android.library.crashsdk.sys.CrashCoreTest;
import com.brimemex.android.library.crashsdk.sys.CrashType;
import com.brimemex.android.library.crashsdk.sys.ModuleRegistryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnrHandlerTest {

    @Test
    public void mainThreadBlockedPastFiveSecondsLeavesOneAnrFileWithItsStack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CrashCoreTest.arrange(app);
        File dir = new File(CrashType.ANR.getCrashPath(app));
        dir.mkdirs();
        Thread main = Thread.currentThread();
        // Ends the 30 s hang 5.5 s after the first report: a second report would come 5 s after it.
        Thread waker = new Thread(() -> {
            try {
                // The 20 s cap still ends the hang if no file ever appears, so the test fails
                // without running the full sleep.
                long end = System.currentTimeMillis() + 20000;
                while (dir.list().length == 0 && System.currentTimeMillis() < end) Thread.sleep(100);
                Thread.sleep(5500);
            } catch (InterruptedException ignored) {
            }
            main.interrupt();
        });
        waker.start();
        try {
            TestAnrAPI.setListener(TestAnrAPI.sAnrTestSleepListener);
            TestAnrAPI.crash();
            // The listener's sleep is due in 5 s; the watchdog's first post queues behind it.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            new ModuleRegistryImpl().getModule(AnrHandler.class).init();
            // Runs the sleep on this, the main, thread, then what the watchdog posted meanwhile.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            String[] names = dir.list();
            assertEquals(1, names.length);
            // The name is fourteen digits followed by .anr. A single file confirms that no second
            // report fell inside the 5.5 s window before the wake-up.
            assertTrue(names[0], names[0].matches("\\d{14}\\.anr"));
            String stack = new String(Files.readAllBytes(new File(dir, names[0]).toPath()));
            // The dump must name the main thread and include a TestAnrAPI frame, showing it was
            // taken from the blocked main thread.
            assertTrue(stack, stack.startsWith("ANR in thread " + main.getName()) && stack.contains("TestAnrAPI"));
        } finally {
            waker.interrupt();
            CrashCoreTest.stopWatchdogs();
        }
    }
}
