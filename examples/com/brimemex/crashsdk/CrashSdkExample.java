/*
 * Boots ExampleApp under Robolectric so that CrashModule starts the crash SDK with the server URL
 * from the crash.server property. The test then throws on a worker thread, prints the .crash files
 * that result and asks the Java module to report them, waiting until every file is gone. Logged
 * answers from the server are read from ShadowLog through the printed cursor, so each line is
 * printed only once. waitFor also runs the main looper while it polls, because nothing posted to
 * that looper runs otherwise.
 */
package com.brimemex.crashsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brimemex.android.framework.utilssdk.application.BaseApplication;
import com.brimemex.android.framework.utilssdk.application.BaseApplicationModuleClass;
import com.brimemex.android.library.crashsdk.javacrash.JavaCrashRecorder;
import com.brimemex.android.library.crashsdk.javacrash.JavaErrorHandler;
import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.open.UserStrategy;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.sys.CrashType;
import com.brimemex.android.library.crashsdk.sys.ModuleRegistryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Both libraries at work: ExampleApp (a BaseApplication) registers CrashModule, whose onCreate
 * starts the crash SDK against the crash server named by -Dcrash.server. An uncaught exception on a
 * thread becomes a .crash file, which is then reported, as the next start would. The server's
 * answers are printed.
 *
 * Run: mvn -B test -Dtest=CrashSdkExample -Dcrash.server=http://127.0.0.1:PORT
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashSdkExample.ExampleApp.class)
public class CrashSdkExample {

    public static class ExampleApp extends BaseApplication {
        static ExampleApp sApp;

        @Override
        public void initAppAppliction() {
            // Assigned before registerModuleApplication, so it is already set whenever
            // CrashModule.onCreate reads it.
            sApp = this;
            // Android installs a default handler (it ends the process) that the crash SDK hands on to.
            if (Thread.getDefaultUncaughtExceptionHandler() == null)
                Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("previous handler: " + e));
            registerModuleApplication(CrashModule.class);
        }
    }

    public static class CrashModule extends BaseApplicationModuleClass {
        @Override
        public void onCreate() {
            // System.getProperty returns null when -Dcrash.server is absent; the test's
            // assertNotNull reports that only later, once the test starts.
            CrashCore.INSTANCE.init(ExampleApp.sApp, new NetCoreAPI.Net(System.getProperty("crash.server")),
                    new UserStrategy("example-app", "example-key", "example", "main"));
            CrashCore.INSTANCE.reportExtraInfo("example extra info");
        }
    }

    /**
     * Index of the next ShadowLog entry to look at, kept across printAnswers calls.
     */
    private int printed = 0;

    /** Prints what the crash SDK logged of the server's answers since the last call. */
    private void printAnswers() {
        // The log list is read again on each pass because the upload threads can keep adding
        // entries while this runs.
        for (; printed < ShadowLog.getLogs().size(); printed++) {
            String msg = ShadowLog.getLogs().get(printed).msg;
            if (msg.contains("onSuccess：") || msg.contains("onFailure：")) System.out.println("answer: " + msg);
        }
    }

    /** Keeps the main looper running (the ANR watchdog posts to it) for up to 15 s. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms until done is true or 15 000 ms have passed; the assert after the loop
        // fails the test on a timeout.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            // Runs what was posted to the main looper, including the ANR watchdog's answer
            // runnable, so the watchdog does not see the wait as a hang.
            ShadowLooper.idleMainLooper();
            printAnswers();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void crashAndReport() throws Exception {
        assertNotNull("give the server: -Dcrash.server=http://127.0.0.1:PORT", System.getProperty("crash.server"));
        // The Java module, once started, handles every thread's uncaught exceptions.
        waitFor(() -> CrashCore.sFlag && Thread.getDefaultUncaughtExceptionHandler() instanceof JavaErrorHandler);

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("example crash");
        }, "example-worker");
        worker.start();
        // join returns once the worker has died, which is after its uncaught exception went
        // through the default handler, so the crash file is written by this point.
        worker.join();
        File dir = new File(CrashType.JAVACRASH.getCrashPath(ExampleApp.sApp));
        // listFiles returns null when the javacrash folder does not exist, so the loop below
        // depends on the crash having created it.
        File[] crashes = dir.listFiles((d, name) -> name.endsWith(".crash"));
        for (File crash : crashes) {
            System.out.println("crash file: " + crash);
            // Only the first line of each crash file is printed.
            System.out.println(Files.readAllLines(crash.toPath()).get(0));
        }

        // As the next start would: the Java module uploads its pending files and deletes those taken.
        new ModuleRegistryImpl().getModule(JavaCrashRecorder.class).report();
        // Done when no .crash file is left; the count printed next comes from the array taken
        // before reporting.
        waitFor(() -> dir.listFiles((d, name) -> name.endsWith(".crash")).length == 0);
        System.out.println("reported and deleted: " + crashes.length + " file(s)");
    }
}
