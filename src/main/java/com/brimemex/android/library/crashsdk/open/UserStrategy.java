/*
 * Immutable values the app supplies about itself: its id, key, channel and sub-channel.
 */
package com.brimemex.android.library.crashsdk.open;

/** 用户策略: what the app tells the crash server about itself */
public final class UserStrategy {
    private final String appId;
    private final String appKey;
    private final String channel;
    private final String subChannel;

    /**
     * Values are kept exactly as passed; nothing is checked, and null is accepted.
     */
    public UserStrategy(String appId, String appKey, String channel, String subChannel) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.subChannel = subChannel;
    }

    public String getAppID() {
        return appId;
    }

    public String getAppKEY() {
        return appKey;
    }

    public String getAppChannel() {
        return channel;
    }

    public String getAppSubChannel() {
        return subChannel;
    }
}
