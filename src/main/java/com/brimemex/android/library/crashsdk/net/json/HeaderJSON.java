/*
 * Request header that Moshi writes from its private fields, so renaming a field changes its JSON
 * key. deviceInfo is written as a nested object.
 */
package com.brimemex.android.library.crashsdk.net.json;

/** 请求头: the app and its device */
public final class HeaderJSON {
    private String processName;
    private String sdkVersion;
    private String packageName;
    private String appId;
    private String appVersion;
    private String channel;
    private String subChannel;
    /**
     * Written as a nested JSON object; when null the key is left out.
     */
    private DeviceInfoJSON deviceInfo;

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The only getter here; every other field is set from Java but never read back from it.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setDeviceInfo(DeviceInfoJSON deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
