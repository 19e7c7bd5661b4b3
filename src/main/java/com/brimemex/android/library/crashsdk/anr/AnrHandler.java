/*
 * Detects hangs of the main thread with a daemon watchdog thread that init starts. Each round it
 * clears mAnswered, posts a runnable that sets the flag, and sleeps TIMEOUT. If the flag is still
 * false it writes the main thread's stack to a timestamped file, then passes on to the base
 * record. mAnswered is the only state the two threads share. init must set mAnrDir before record
 * can run.
 */
package com.brimemex.android.library.crashsdk.anr;

import android.os.Handler;
import android.os.Looper;

import com.brimemex.android.library.crashsdk.sys.AbstractCrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录ANR: a watchdog posts to the main looper; when the main thread has not answered within 5 s
 * its stack is written to yyyyMMddHHmmss.anr. One report per hang: the watchdog waits for the main
 * thread to answer before it can report again.
 */
public final class AnrHandler extends AbstractCrashHandler {

    /**
     * In milliseconds. A hang that starts after a round's answer has run is caught only at the end
     * of the next round, up to about 10 s after it began.
     */
    private static final long TIMEOUT = 5000;

    private File mAnrDir;
    private volatile boolean mAnswered;

    private AnrHandler() {
    }

    @Override
    public CrashType getCrashType() {
        return CrashType.ANR;
    }

    @Override
    public void init() {
        // Runs before sContext is read on the next line.
        super.init();
        mAnrDir = new File(getCrashType().getCrashPath(sContext));
        // The folder is made up front so record can open a file in it directly.
        if (!mAnrDir.exists()) mAnrDir.mkdirs();

        Thread watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, "CrashSDK-AnrWatchdog");
        // A daemon thread, so its endless loop does not keep the process alive.
        watchdog.setDaemon(true);
        watchdog.start();
    }

    private void watch() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                mAnswered = true;
            }
        };
        try {
            while (true) {
                // Cleared before each post so that an answer from an earlier round cannot count
                // for this one.
                mAnswered = false;
                mainHandler.post(answer);
                Thread.sleep(TIMEOUT);
                if (!mAnswered) {
                    LOG.error("ANR");
                    // No file or throwable is passed; the stack is taken live from the main
                    // thread, showing where it is stuck right now.
                    record(null, Looper.getMainLooper().getThread(), null);
                    // The hang lasts until the queued answer runs; only then can another be reported.
                    while (!mAnswered) {
                        Thread.sleep(100);
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupting the watchdog ends it for good; nothing here starts it again.
            LOG.warn("AnrWatchdog stopped");
        }
    }

    /** 记录主线程的方法栈到文件 */
    @Override
    public void record(String crashfile, Thread thread, Throwable e) {
        // yyyyMMddHHmmss gives 14 digits, which reportCrash later takes back out of the name with
        // substring(0, 14).
        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + getCrashType().getCrashSuffix();
        try (PrintWriter pw = new PrintWriter(new FileOutputStream(new File(mAnrDir, name)))) {
            // The thread's state and stack are read at write time, so they can differ from what
            // they were when the timeout fired.
            pw.println("ANR in thread " + thread.getName() + " (state = " + thread.getState() + ")");
            for (StackTraceElement element : thread.getStackTrace()) {
                pw.println("\tat " + element);
            }
        } catch (IOException ex) {
            // A failed write is only printed, and the base record still runs.
            ex.printStackTrace();
        }
        super.record(crashfile, thread, e);
    }
}
