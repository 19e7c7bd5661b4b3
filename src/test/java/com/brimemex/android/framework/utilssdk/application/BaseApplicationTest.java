package com.brimemex.android.framework.utilssdk.application;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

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
    static final List<String> calls = new ArrayList<>();

    public static class App extends BaseApplication {
        @Override
        public void initAppAppliction() {
            registerModuleApplication(Hidden.class);
            registerModuleApplication(Module.class);
        }
    }

    /** No public constructor: skipped. */
    static class Hidden extends Module {
        private Hidden() {
        }
    }

    public static class Module extends BaseApplicationModuleClass {
        @Override public void onCreate() { calls.add("onCreate " + getClass().getSimpleName()); }
        @Override public void onTerminate() { calls.add("onTerminate"); }
        @Override public void onConfigurationChanged(Configuration c) { calls.add("onConfigurationChanged"); }
        @Override public void onLowMemory() { calls.add("onLowMemory"); }
        @Override public void onTrimMemory(int level) { calls.add("onTrimMemory " + level); }
        @Override public void registerComponentCallbacks(ComponentCallbacks c) { calls.add("registerComponentCallbacks"); }
        @Override public void unregisterComponentCallbacks(ComponentCallbacks c) { calls.add("unregisterComponentCallbacks"); }
        @Override public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks c) { calls.add("registerActivityLifecycleCallbacks"); }
        @Override public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks c) { calls.add("unregisterActivityLifecycleCallbacks"); }
        @Override public void registerOnProvideAssistDataListener(Application.OnProvideAssistDataListener c) { calls.add("registerOnProvideAssistDataListener"); }
        @Override public void unregisterOnProvideAssistDataListener(Application.OnProvideAssistDataListener c) { calls.add("unregisterOnProvideAssistDataListener"); }
    }

    @Test
    public void registeredModulesAreCreatedAndGetEveryForwardedCall() {
        App app = (App) RuntimeEnvironment.getApplication();
        ComponentCallbacks component = new ComponentCallbacks() {
            @Override public void onConfigurationChanged(Configuration c) { }
            @Override public void onLowMemory() { }
        };
        Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        };
        Application.OnProvideAssistDataListener assist = (a, b) -> { };
        app.registerComponentCallbacks(component);
        app.unregisterComponentCallbacks(component);
        app.registerActivityLifecycleCallbacks(lifecycle);
        app.unregisterActivityLifecycleCallbacks(lifecycle);
        app.registerOnProvideAssistDataListener(assist);
        app.unregisterOnProvideAssistDataListener(assist);
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        app.onLowMemory();
        app.onTrimMemory(60);
        app.onTerminate();
        assertEquals(Arrays.asList("onCreate Module", "registerComponentCallbacks", "unregisterComponentCallbacks",
                "registerActivityLifecycleCallbacks", "unregisterActivityLifecycleCallbacks",
                "registerOnProvideAssistDataListener", "unregisterOnProvideAssistDataListener",
                "onConfigurationChanged", "onLowMemory", "onTrimMemory 60", "onTerminate"), calls);
    }
}
