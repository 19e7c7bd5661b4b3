/*
 * Single entry point that starts the crash SDK once the server allows it. init() stores the
 * context and strategy, configures the network layer and asks the server through initApp. Only a
 * true status in the reply sets sFlag and starts the Java crash, native crash and ANR modules.
 * Because sFlag stays false until then, calling init() again after a failure, or before the reply
 * arrives, repeats the whole sequence. reportExtraInfo() saves a caller's string in private shared
 * preferences.
 */
package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.anr.AnrHandler;
import com.brimemex.android.library.crashsdk.javacrash.JavaCrashRecorder;
import com.brimemex.android.library.crashsdk.nativecrash.NativeCrashHandler;
import com.brimemex.android.library.crashsdk.net.NetCallback;
import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.brimemex.android.library.crashsdk.open.UserStrategy;

/**
 * CrashCore  CrashSDK的入口.使用单例
 */

public enum CrashCore {


    INSTANCE;

    private static Logger LOG = Logger.getLogger("CrashSDK.CrashCore");

    public static Context sContext;

    public static UserStrategy sUserStrategy;

    /**
     * True only after a server reply reported a true status.
     */
    public static boolean  sFlag=false;

    /**
     * 初始化CrashSDK
     * @param context 主程序上下文
     *
     */
    public void init(Context context,NetCoreAPI.Net netUrl,UserStrategy userStrategy) {
        if (!sFlag) {
            LOG.info("METHOD.init");
            sUserStrategy = userStrategy;
            // Assigned before initApp, so handlers created in the callback can read it.
            sContext = context;
            NetCoreAPI.INSTANCE.initNet(netUrl);
            NetCoreAPI.INSTANCE.initApp(sContext, new NetCallback() {
                @Override
                public void onSuccess(ResponseJSON responseJSON) {
                    LOG.info("init.onSuccess："+ responseJSON);
                    // A false status keeps sFlag false, so no modules start and a later init()
                    // call retries.
                    sFlag = responseJSON.getData().getStatus();
                    LOG.info("init.sFlag："+sFlag);
                    if (sFlag) {
                        LOG.info("CrashSDK init.Success");
                        ModuleRegistry registry = new ModuleRegistryImpl();
                        registry.getModule(JavaCrashRecorder.class).init();
                        registry.getModule(NativeCrashHandler.class).init();
                        registry.getModule(AnrHandler.class).init();
                    }else {
                        LOG.error("CrashSDK init.Failure");
                    }
                }

                @Override
                public void onFailure(String error) {
                    LOG.info("init.onFailure："+ error);
                    LOG.info("init.sFlag："+sFlag);
                    LOG.error("CrashSDK init.Failure");
                }
            });

        }

    }


    /**
     * 保存用户自定义信息
     * @param info 自定义信息
     */
    public void reportExtraInfo(String info) {
        LOG.info("METHOD.reportExtraInfo");
        // Uses the context from init(); if this is called earlier, sContext is null and this line
        // throws NullPointerException.
        SharedPreferences sp = sContext.getSharedPreferences("CRASHCORE",Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, and each call replaces the previous
        // value under this key.
        sp.edit().putString("EXTRAINFO",info).commit();
    }


}
