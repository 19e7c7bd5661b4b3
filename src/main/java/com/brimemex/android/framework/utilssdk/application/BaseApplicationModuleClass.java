/*
 * Abstract base with one required method, onCreate, and empty defaults for the Application
 * lifecycle and callback-registration methods. A subclass that overrides nothing else does nothing
 * on those events. The class keeps no state of its own.
 */
package com.brimemex.android.framework.utilssdk.application;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

/**
 * A module that BaseApplication creates (through its public no-arg constructor) and forwards its
 * lifecycle and registration calls to. Only onCreate must be written; the others are hooks.
 */
public abstract class BaseApplicationModuleClass {

    /**
     * Takes no arguments; a module that needs the Application has to reach it another way, as
     * CrashModule does through ExampleApp.sApp.
     */
    public abstract void onCreate();

    public void onTerminate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    /**
     * level is the value Application.onTrimMemory receives; the default ignores it.
     */
    public void onTrimMemory(int level) {
    }

    public void registerComponentCallbacks(ComponentCallbacks callback) {
    }

    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
    }

    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
    }

    public void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
    }

    public void registerOnProvideAssistDataListener(Application.OnProvideAssistDataListener callback) {
    }

    public void unregisterOnProvideAssistDataListener(Application.OnProvideAssistDataListener callback) {
    }
}
