package com.bytedance.applog;

/**
 * Stand-in for the Toutiao conversion-reporting SDK's config: app id and channel.
 */
public class InitConfig {

    public final String appId;
    public final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }
}
