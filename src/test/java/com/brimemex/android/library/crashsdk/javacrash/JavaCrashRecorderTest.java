/*
 * Drives a Java crash end to end. The recorder's handler turns an uncaught exception into a
 * time-stamped .crash file and passes the throwable on. report then uploads that file and deletes
 * it only when the answer carries code 0. CrashServer stores each upload under its own name plus a
 * .json copy of the request, which the test reads back to check the header and data fields.
 */
package com.brimemex.android.library.crashsdk.javacrash;

import static com.brimemex.android.library.crashsdk.sys.CrashCoreTest.logged;
import static com.brimemex.android.library.crashsdk.sys.CrashCoreTest.waitFor;
import static org.junit.Assert.*;

import android.content.Context;

import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.open.UserStrategy;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.sys.CrashCoreTest;
import com.brimemex.android.library.crashsdk.sys.CrashType;
import com.brimemex.android.library.crashsdk.sys.ModuleRegistryImpl;
import com.brimemex.stubs.crash.CrashServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class JavaCrashRecorderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uncaughtExceptionLeavesCrashFileThatReportUploadsAndDeletesOnlyOnCodeZero() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File stored = tmp.newFolder();
        // Port 0 picks a free port, and the real port is read back when the base address is built.
        HttpServer server = CrashServer.start(0, stored);
        CrashCoreTest.arrange(app);
        try {
            CrashCore.sUserStrategy = new UserStrategy("7", "key", "cn", "sub");
            NetCoreAPI.INSTANCE.initNet(new NetCoreAPI.Net("http://127.0.0.1:" + server.getAddress().getPort()));
            CrashCore.INSTANCE.reportExtraInfo("level=3");
            JavaCrashRecorder recorder = new ModuleRegistryImpl().getModule(JavaCrashRecorder.class);
            recorder.init();

            // File names have second precision, so the lower bound is cut to whole seconds: 12345
            // ms becomes 12000.
            long before = System.currentTimeMillis() / 1000 * 1000;
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // join returns only after the dying thread has run its uncaught handler, so the file
            // exists by now.
            thread.join();
            // The previous handler gets the original throwable.
            assertEquals("boom", CrashCoreTest.passedOn.get(CrashCoreTest.passedOn.size() - 1).getMessage());
            File[] files = new File(CrashType.JAVACRASH.getCrashPath(app)).listFiles();
            assertEquals(1, files.length);
            String name = files[0].getName();
            assertTrue(name, name.matches("\\d{14}\\.crash"));
            Date time = new SimpleDateFormat("yyyyMMddHHmmss").parse(name);
            assertTrue(time.getTime() >= before && time.getTime() <= System.currentTimeMillis());
            byte[] content = Files.readAllBytes(files[0].toPath());
            assertTrue(new String(content).contains("IllegalStateException: boom"));

            recorder.report();
            // The upload completes asynchronously, so the test polls until the file is gone.
            waitFor(() -> !files[0].exists());
            assertArrayEquals(content, Files.readAllBytes(new File(stored, name).toPath()));
            JSONObject sent = new JSONObject(new String(Files.readAllBytes(new File(stored, name + ".json").toPath()), "UTF-8"));
            assertEquals("7", sent.getJSONObject("header").getString("appId"));
            JSONObject data = sent.getJSONObject("data");
            assertEquals(1, data.getInt("crashType"));
            // The compact time from the file name must come back in dashed form.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), data.getString("crashTime"));
            assertEquals("level=3", data.getString("extraInfo"));

            server.removeContext("/upload");
            // Replaces the upload handler with one that answers code 1; the declared length of 10
            // matches the ten-character body.
            server.createContext("/upload", exchange -> {
                exchange.sendResponseHeaders(200, 10);
                exchange.getResponseBody().write("{\"code\":1}".getBytes());
                exchange.close();
            });
            // Restores the deleted file so the second report has something to send.
            Files.write(files[0].toPath(), content);
            // Clearing the logs ensures that the success message found below comes from this
            // report only.
            ShadowLog.clear();
            recorder.report();
            waitFor(() -> logged("report.onSuccess"));
            // A successful call whose code is not 0 leaves the file in place for a later report.
            assertTrue(files[0].exists());
        } finally {
            server.stop(0);
        }
    }
}
