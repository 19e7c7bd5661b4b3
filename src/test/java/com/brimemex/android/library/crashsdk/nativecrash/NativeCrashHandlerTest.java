/*
 * Crashes a separate JVM natively and checks the dump it leaves behind. It then replays the next
 * start: report, run in this JVM against a local HTTP server, must upload the dump as multipart
 * with its file name and signal. The dump must then be deleted once the server answers code 0.
 * Both JVMs use the target/native-crash folder as their files dir. The second test checks that the
 * native core answers once NativeCrashHandler is initialized.
 */
package com.brimemex.android.library.crashsdk.nativecrash;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.open.DeveloperAPI;
import com.brimemex.android.library.crashsdk.open.UserStrategy;
import com.brimemex.android.library.crashsdk.sys.AbstractCrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.sys.ModuleRegistryImpl;
import com.brimemex.android.library.crashsdk.utils.BaseCoreUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashHandlerTest {

    @Test
    public void nativeCrashLeavesDumpThatNextStartUploads() throws Exception {
        File target = new File("target").getAbsoluteFile();
        File files = new File(target, "native-crash");
        File dir = new File(files, "crashsdk/nativecrash");
        File[] old = dir.listFiles();
        // Leftovers from an earlier run are removed so that exactly one dump can be expected.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        String home = System.getProperty("java.home");
        ProcessBuilder child = new ProcessBuilder(home + "/bin/java",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Drobolectric.usePreinstrumentedJars=false", "-Drobolectric.logging=stdout",
                "-XX:ErrorFile=" + target + "/hs_err_pid%p.log", "-XX:-CreateCoredumpOnCrash",
                "-Dcrash.files=" + files, NativeCrashChild.class.getName());
        // Preloading the JVM's signal-chaining library lets the handler's native signal handlers
        // coexist with the JVM's own.
        child.environment().put("LD_PRELOAD", home + "/lib/libjsig.so");
        Process process = child.directory(target).redirectErrorStream(true)
                .redirectOutput(new File(target, "native-crash-child.log")).start();
        assertTrue(process.waitFor(3, TimeUnit.MINUTES));
        // A nonzero exit shows that the child did not finish normally.
        assertNotEquals(0, process.exitValue());
        File[] dumps = dir.listFiles();
        assertEquals(1, dumps.length);
        assertTrue(dumps[0].getName(), dumps[0].getName().matches("\\d{14}\\.dmp"));

        // The next start uploads it
        BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each request is queued as its path, a newline and the raw body, for the assertions
            // below.
            uploads.add(exchange.getRequestURI() + "\n" + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] answer = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"status\":true}}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            NetCoreAPI.INSTANCE.initNet(new NetCoreAPI.Net("http://127.0.0.1:" + server.getAddress().getPort()));
            DeveloperAPI.INSTANCE.sExternalPath = false;
            CrashCore.sUserStrategy = new UserStrategy("app", "key", "channel", "sub");
            CrashCore.sContext = NativeCrashChild.filesIn(files);
            // AbstractCrashHandler keeps its own context, which is set by reflection from this
            // package so the handler resolves the same folder the child used.
            Field context = AbstractCrashHandler.class.getDeclaredField("sContext");
            context.setAccessible(true);
            context.set(null, CrashCore.sContext);
            new ModuleRegistryImpl().getModule(NativeCrashHandler.class).report();
            String upload = uploads.poll(30, TimeUnit.SECONDS);
            assertTrue(upload, upload.startsWith("/upload\n"));
            assertTrue(upload, upload.contains("filename=\"" + dumps[0].getName() + "\""));
            assertTrue(upload, upload.contains("signal=11\n")); // SIGSEGV
            // Deletion follows the server's answer asynchronously, so the file is polled for up to
            // 10 s.
            for (long end = System.currentTimeMillis() + 10000; dumps[0].exists() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertFalse(dumps[0].exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void baseCoreUtilsAnswersOnceLoaded() throws Exception {
        // Forces NativeCrashHandler's static initialization before BaseCoreUtils.test is called.
        Class.forName(NativeCrashHandler.class.getName());
        String answer = BaseCoreUtils.test();
        // Only the x86_64 and arm64-v8a builds of the core are accepted.
        assertTrue(answer, answer.matches("CrashCore native core 1\\.3\\.2 \\((x86_64|arm64-v8a)\\)"));
    }
}
