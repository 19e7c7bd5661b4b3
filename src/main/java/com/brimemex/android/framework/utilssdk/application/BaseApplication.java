/*
 * Lets an app split its startup and lifecycle handling across module classes. A subclass registers
 * module classes inside initAppAppliction, and onCreate then creates one instance per registered
 * class and calls its onCreate. Each later lifecycle or listener call is run on the base
 * Application first and then passed to every module instance, in the order the modules were
 * registered.
 */
package com.brimemex.android.framework.utilssdk.application;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {

    /**
     * Registered module classes, in registration order; a class registered twice is created twice.
     */
    private List<Class<? extends BaseApplicationModuleClass>> mBaseApplicationModuleClazzList = new ArrayList<>();
    /**
     * Module instances that were created successfully; every forwarding method below loops over
     * this list.
     */
    private List<BaseApplicationModuleClass> mBaseApplicationModuleClassList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The subclass hook must run before the modules are created, because that is where
        // registerModuleApplication is expected to be called.
        initAppAppliction();
        initModuleApplication();
    }

    /**
     * Only takes effect if called before initModuleApplication runs, meaning inside
     * initAppAppliction; a class added later is never created.
     */
    public void registerModuleApplication(Class<? extends BaseApplicationModuleClass>  clazz){
        mBaseApplicationModuleClazzList.add(clazz);
    }

    private void initModuleApplication(){
        for(Class<? extends BaseApplicationModuleClass>  clazz : mBaseApplicationModuleClazzList){
            try {
                // newInstance needs an accessible no-argument constructor. When it fails, the
                // stack trace is printed, the class is skipped and the loop goes on with the next
                // class.
                BaseApplicationModuleClass baseApplicationModuleClass = clazz.newInstance();
                // The instance is added to the list before its onCreate runs, so it is already in
                // the list that the forwarding methods use.
                mBaseApplicationModuleClassList.add(baseApplicationModuleClass);
                baseApplicationModuleClass.onCreate();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclass startup hook, called from onCreate after super.onCreate and before any module is
     * created.
     */
    public abstract void initAppAppliction();

    @Override
    public void onTerminate() {
        super.onTerminate();
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.onTrimMemory(level);
        }
    }

    @Override
    public void registerComponentCallbacks(final ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
        // The same callback object is also passed to each module, so a module that registers it
        // again receives it once more.
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.registerComponentCallbacks(callback);
        }
    }

    @Override
    public void unregisterComponentCallbacks(final ComponentCallbacks callback) {
        super.unregisterComponentCallbacks(callback);
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.unregisterComponentCallbacks(callback);
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(final ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(final ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.unregisterActivityLifecycleCallbacks(callback);
        }
    }

	@Override
    public void registerOnProvideAssistDataListener(
            final OnProvideAssistDataListener callback) {
        super.registerOnProvideAssistDataListener(callback);
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.registerOnProvideAssistDataListener(callback);
        }
    }

	@Override
    public void unregisterOnProvideAssistDataListener(
            final OnProvideAssistDataListener callback) {
        super.unregisterOnProvideAssistDataListener(callback);
        for(BaseApplicationModuleClass baseApplicationModuleClass : mBaseApplicationModuleClassList){
            baseApplicationModuleClass.unregisterOnProvideAssistDataListener(callback);
        }
    }
}
