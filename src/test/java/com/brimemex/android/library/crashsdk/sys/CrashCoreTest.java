package com.brimemex.android.library.crashsdk.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CrashCoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private final UserStrategy strategy = new UserStrategy("7", "key", "cn", "sub");
    private HttpServer server;
    private File stored;

    /** Also used by the other crash SDK tests: waits up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** AbstractCrashHandler keeps the context of the first init in this JVM; each test has its own. */
    public static void arrange(Context app) {
        CrashCore.sFlag = false;
        CrashCore.sContext = AbstractCrashHandler.sContext = app;
    }

    @Before
    public void setUp() throws IOException {
        server = CrashServer.start(0, stored = tmp.newFolder());
        arrange(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("CrashSDK-AnrWatchdog")) thread.interrupt();
    }

    private NetCoreAPI.Net net(int port) {
        return new NetCoreAPI.Net("http://127.0.0.1:" + port);
    }

    private File pending(CrashType type) throws IOException {
        File file = new File(type.getCrashPath(app), "20260101120000" + type.getCrashSuffix());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), type.name().getBytes());
        return file;
    }

    @Test
    public void trueStatusStartsJavaNativeAndAnrModulesEachReportingItsFiles() throws Exception {
        List<File> files = new ArrayList<>();
        for (CrashType type : CrashType.values()) files.add(pending(type));
        CrashCore.INSTANCE.init(app, net(server.getAddress().getPort()), strategy);
        waitFor(() -> files.stream().noneMatch(File::exists));
        assertTrue(CrashCore.sFlag);
        for (CrashType type : CrashType.values())
            assertEquals(type.name(), new String(Files.readAllBytes(new File(stored, "20260101120000" + type.getCrashSuffix()).toPath())));
    }

    @Test
    public void falseStatusStartsNoneAndNoAnswerFailsUntilALaterInitAsksAgain() throws Exception {
        File java = pending(CrashType.JAVACRASH);
        CrashCore.INSTANCE.init(app, net(server.getAddress().getPort()), new UserStrategy(null, "key", "cn", "sub"));
        waitFor(() -> logged("init.Failure"));
        Thread.sleep(300);
        assertFalse(CrashCore.sFlag);
        assertTrue(java.exists());
        assertEquals(0, stored.list().length);

        ShadowLog.clear();
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        CrashCore.INSTANCE.init(app, net(closed.getLocalPort()), strategy);
        waitFor(() -> logged("init.onFailure"));
        assertFalse(CrashCore.sFlag);

        CrashCore.INSTANCE.init(app, net(server.getAddress().getPort()), strategy);
        waitFor(() -> !java.exists());
        assertTrue(CrashCore.sFlag);
    }
}
