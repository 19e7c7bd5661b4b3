/*
 * Freezes the Android main thread on purpose so that ANR detection can be exercised. Each of the
 * three listeners posts a task through a Handler that runs 5 s later. That task then sleeps for 30
 * s, spins forever, or waits on a lock that a background thread holds forever. crash() runs the
 * selected listener only when it is called on the main looper thread. The static block selects the
 * deadlock listener, and setListener swaps it.
 */
package com.brimemex.android.library.crashsdk.open;

import android.os.Handler;
import android.os.Looper;

import com.brimemex.android.library.crashsdk.log.Logger;

public final class TestAnrAPI {

    private static Logger LOG = Logger.getLogger("TestAPI");

    private interface AnrTestListener {
        void trigger();
    }


    /**
     * ANR: 5s后主线程sleep 30s
     */
    public static AnrTestListener sAnrTestSleepListener = new AnrTestListener() {
        @Override
        public void trigger() {
            LOG.info("sAnrTestSleepListener");
            //5s后,主线程sleep 30s
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            },5000);
        }
    };

    /**
     * ANR: 主线程无限循环
     */
    public static AnrTestListener sAnrTestInfiniteLoopListener = new AnrTestListener() {
        @Override
        public void trigger() {
            LOG.info("sAnrTestInfiniteLoopListener");
            //5s后,主线程无限循环
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Never exits, so the main looper can no longer dispatch any message.
                    while (true) {
                    }
                }
            },5000);
        }
    };


    /**
     * Locker线程
     */
    public static class LockerThread extends Thread {

        /**
         * The name identifies this thread in thread dumps taken for the ANR.
         */
        LockerThread() {
            setName("APP: Locker");
        }

        @Override
        public void run() {
            // The monitor is taken once and never released, because the loop below never exits and
            // interrupts are only logged.
            synchronized (TestAnrAPI.sMutex) {
                //noinspection InfiniteLoopStatement
                while (true) {
                    try {
                        LOG.info("LockerThread-Wait...");
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        }
    }

    private static final Object sMutex = new Object();
    /**
     * ANR: Dead Lock(死锁)
     * 目标: 这个监听器会产生一个ANR
     */
    public static AnrTestListener sAnrTestDeadLockListener = new AnrTestListener() {
        @Override
        public void trigger() {
            LOG.info("sAnrTestDeadLockListener");
            //Locker: 创建一个locker锁
            new LockerThread().start();
            //5s后,主线程尝试获取Locker锁.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOG.info( "Wait...");
                    // The locker thread was started 5 s earlier and normally already owns sMutex,
                    // so the main thread blocks here for good.
                    synchronized (sMutex) {
                        // Reaching this line means the lock was free and no deadlock occurred.
                        LOG.error("ANR-Failed:"+"There should be a dead lock before this message");
                    }
                }
            }, 5000);
        }
    };

    /**
     * No initializer, so the value assigned by the static block is the starting value.
     */
    private static AnrTestListener DEFAULT;

    public static void setListener(AnrTestListener listener) {
        DEFAULT = listener;
    }


    /*
     *崩溃接口:
     */
    static {
        setListener(sAnrTestDeadLockListener);
    }
    public static void crash() {
        LOG.info("TestAnrAPI.crash()");
        // Off the main thread nothing is triggered; only an error is logged.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LOG.info("UI Thread");
            DEFAULT.trigger();
        } else {
            LOG.error("No UI Thread");
        }
    }


}
