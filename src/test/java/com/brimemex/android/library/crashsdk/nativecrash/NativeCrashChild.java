/*
 * Its main runs only the crash test, through JUnitCore under Robolectric. The test points the
 * handler's files directory at the folder named by the crash.files property, installs the native
 * handler, then crashes the process. If the test finishes without a crash, main exits 0, which the
 * parent rejects.
 */
package com.brimemex.android.library.crashsdk.nativecrash;

import android.content.Context;
import android.content.ContextWrapper;

import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.sys.ModuleRegistryImpl;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Runs in the child JVM NativeCrashHandlerTest starts: inits the handler on -Dcrash.files, then crashes. */
@RunWith(RobolectricTestRunner.class)
public class NativeCrashChild {

    static Context filesIn(File files) {
        // Only getFilesDir is redirected; every other call reaches the Robolectric application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getFilesDir() {
                return files;
            }
        };
    }

    static int recurse(int depth) {
        // There is no base case, so this recurses until a StackOverflowError.
        return recurse(depth + 1) + 1;
    }

    @Test
    public void crash() {
        CrashCore.sContext = filesIn(new File(System.getProperty("crash.files")));
        new ModuleRegistryImpl().getModule(NativeCrashHandler.class).init();
        try {
            recurse(0); // the JVM's own SIGSEGV use (stack guard) must stay its own
        } catch (StackOverflowError expected) {
        }
        NativeCrashHandler.crash();
    }

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(Request.method(NativeCrashChild.class, "crash")).wasSuccessful() ? 0 : 1);
    }
}
