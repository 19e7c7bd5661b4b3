/*
 * Tests CrashCore.init against CrashServer. A true status starts the Java, native and ANR modules,
 * which each upload and delete their pending files; a false status or an unreachable server starts
 * none. The static helpers here are shared with other crash tests. arrange resets the global state
 * each test needs, waitFor and logged poll for asynchronous results, and stopWatchdogs ends ANR
 * watchdog threads left running.
 */
package com.brimemex.android.library.crashsdk.sys;

import static org.junit.Assert.*;

import android.content.Context;

import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.open.UserStrategy;
import com.brimemex.stubs.crash.CrashServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CrashCoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private final UserStrategy strategy = new UserStrategy("7", "key", "cn", "sub");
    private HttpServer server;
    private File stored;

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 10 s, and the final assert turns a timeout into a failure.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** What the previous default handler was handed (Android always installs one; it ends the process). */
    public static final List<Throwable> passedOn = new CopyOnWriteArrayList<>();

    /** AbstractCrashHandler keeps the context it was loaded with: each test gives its own. */
    public static void arrange(Context app) {
        // The handler is installed only when none exists, so later calls keep the first recorder
        // and passedOn accumulates across tests.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // The flag is cleared so each test sees only whether its own init set it.
        CrashCore.sFlag = false;
        CrashCore.sContext = AbstractCrashHandler.sContext = app;
    }

    public static void stopWatchdogs() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("CrashSDK-AnrWatchdog")) thread.interrupt();
    }

    @Before
    public void setUp() throws Exception {
        server = CrashServer.start(0, stored = tmp.newFolder());
        arrange(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        stopWatchdogs();
    }

    private NetCoreAPI.Net net(int port) {
        return new NetCoreAPI.Net("http://127.0.0.1:" + port);
    }

    private File pending(CrashType type) throws Exception {
        // Each pending file gets the same fixed 14-digit stamp plus its type's suffix, and holds
        // the type name as its content.
        File file = new File(type.getCrashPath(app), "20260101120000" + type.getCrashSuffix());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), type.name().getBytes());
        return file;
    }

    @Test
    public void trueStatusStartsJavaNativeAndAnrModulesEachReportingItsFiles() throws Exception {
        File[] files = {pending(CrashType.JAVACRASH), pending(CrashType.NATIVECRASH), pending(CrashType.ANR)};
        CrashCore.INSTANCE.init(app, net(server.getAddress().getPort()), strategy);
        waitFor(() -> !files[0].exists() && !files[1].exists() && !files[2].exists());
        assertTrue(CrashCore.sFlag);
        // Three uploads, each stored as the file plus its .json request copy, make six entries.
        assertEquals(6, stored.list().length);
    }

    @Test
    public void falseStatusStartsNoneAndNoAnswerFailsUntilALaterInitAsksAgain() throws Exception {
        File java = pending(CrashType.JAVACRASH);
        // With a null app id, init must fail, log init.Failure and start no module.
        CrashCore.INSTANCE.init(app, net(server.getAddress().getPort()), new UserStrategy(null, "key", "cn", "sub"));
        waitFor(() -> logged("init.Failure"));
        // Gives any module that did start time to upload before the checks that nothing was
        // uploaded.
        Thread.sleep(300);
        assertFalse(CrashCore.sFlag);
        assertTrue(java.exists());
        assertEquals(0, stored.list().length);

        ShadowLog.clear();
        // Binding then closing a socket yields a port with no listener, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        CrashCore.INSTANCE.init(app, net(closed.getLocalPort()), strategy);
        waitFor(() -> logged("init.onFailure"));
        assertFalse(CrashCore.sFlag);
        // A later init against a reachable server must still start the modules and upload the
        // pending file.
        CrashCore.INSTANCE.init(app, net(server.getAddress().getPort()), strategy);
        waitFor(() -> !java.exists());
    }
}
