/*
 * Data of the init request, written by Moshi. The primitive timestamp and timeZone are always
 * sent, as 0 when unset, while null appId or sign are left out.
 */
package com.brimemex.android.library.crashsdk.net.json;

/** 初始化请求数据 */
public final class PostInitJSON {
    private String appId;
    private long timestamp;
    private int timeZone;
    private String sign;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
