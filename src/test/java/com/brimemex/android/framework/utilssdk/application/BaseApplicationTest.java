/*
 * Checks that BaseApplication creates the modules registered in initAppAppliction and forwards
 * each lifecycle call and each callback registration to them, in order. Robolectric builds App
 * from the Config annotation, so module onCreate has already run before the test body starts. Each
 * override in Module appends its own name to the shared static list, and the test compares the
 * whole sequence.
 */
package com.brimemex.android.framework.utilssdk.application;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicationTest.App.class)
public class BaseApplicationTest {
    /**
     * The list is never cleared, so the exact comparison holds only while this class has a single
     * test.
     */
    static final List<String> calls = new ArrayList<>();

    public static class App extends BaseApplication {
        @Override
        public void initAppAppliction() {
            // Hidden is registered first; because the expected list holds each call once, a second
            // module instance from it would fail the test.
            registerModuleApplication(Hidden.class);
            registerModuleApplication(Module.class);
        }
    }

    static class Hidden extends Module { // no public constructor: skipped
        private Hidden() { }
    }

    public static class Module extends BaseApplicationModuleClass {
        /**
         * Frame 1 of a fresh stack trace is the method that called called(), so onCreate records
         * "onCreate".
         */
        private void called() { calls.add(new Throwable().getStackTrace()[1].getMethodName()); }
        @Override public void onCreate() { called(); }
        @Override public void onTerminate() { called(); }
        @Override public void onConfigurationChanged(Configuration c) { called(); }
        @Override public void onLowMemory() { called(); }
        /**
         * Recording the level proves the argument is forwarded, which gives "onTrimMemory 60"
         * below.
         */
        @Override public void onTrimMemory(int level) { calls.add("onTrimMemory " + level); }
        @Override public void registerComponentCallbacks(ComponentCallbacks c) { called(); }
        @Override public void unregisterComponentCallbacks(ComponentCallbacks c) { called(); }
        @Override public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks c) { called(); }
        @Override public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks c) { called(); }
        @Override public void registerOnProvideAssistDataListener(Application.OnProvideAssistDataListener c) { called(); }
        @Override public void unregisterOnProvideAssistDataListener(Application.OnProvideAssistDataListener c) { called(); }
    }

    @Test
    public void registeredModulesAreCreatedAndGetEveryForwardedCall() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.registerComponentCallbacks(null);
        app.unregisterComponentCallbacks(null);
        app.registerActivityLifecycleCallbacks(null);
        app.unregisterActivityLifecycleCallbacks(null);
        app.registerOnProvideAssistDataListener(null);
        app.unregisterOnProvideAssistDataListener(null);
        // A copy of the current configuration is passed, so the forwarded call carries a real
        // object rather than null.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        app.onLowMemory();
        app.onTrimMemory(60);
        app.onTerminate();
        assertEquals(Arrays.asList("onCreate", "registerComponentCallbacks", "unregisterComponentCallbacks",
                "registerActivityLifecycleCallbacks", "unregisterActivityLifecycleCallbacks",
                "registerOnProvideAssistDataListener", "unregisterOnProvideAssistDataListener",
                "onConfigurationChanged", "onLowMemory", "onTrimMemory 60", "onTerminate"), calls);
    }
}
