/*
 * Data part of an upload, written by Moshi from its private fields. Primitive fields are always
 * present in the JSON, and null strings are dropped.
 */
package com.brimemex.android.library.crashsdk.net.json;

/** 崩溃上传数据 */
public final class PostUploadJSON {
    private String appId;
    private long timestamp;
    /**
     * Holds a CrashType number: 1 for Java crashes, 2 for native and 3 for ANR.
     */
    private int crashType;
    private String crashTime;
    private int timeZone;
    private long processUpTime;
    /**
     * A String, so it is omitted from the JSON when no extra info was set.
     */
    private String extraInfo;
    private String sign;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCrashType(int crashType) {
        this.crashType = crashType;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setProcessUpTime(long processUpTime) {
        this.processUpTime = processUpTime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
