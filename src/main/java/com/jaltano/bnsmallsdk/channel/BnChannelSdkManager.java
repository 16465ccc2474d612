/*
 * Finds the channel SDK at runtime by creating an instance of the class named in
 * Constant.CHANNEL_CLASS_NAME. It keeps that instance, or null when no such class can be loaded,
 * for BnChannelAdapter to call.
 */
package com.jaltano.bnsmallsdk.channel;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 查找接入的渠道SDK（Constant.CHANNEL_CLASS_NAME），没有接入时为空
 */
public class BnChannelSdkManager {

    private static BnChannelSdkManager bnChannelSdkManager;
    /**
     * Null until init has run, and again after a failed load.
     */
    private Object channel;

    public static BnChannelSdkManager getInstance() {
        if (bnChannelSdkManager == null) {
            synchronized (BnChannelSdkManager.class) {
                if (bnChannelSdkManager == null) {
                    bnChannelSdkManager = new BnChannelSdkManager();
                }
            }
        }
        return bnChannelSdkManager;
    }

    public void init() {
        try {
            // newInstance needs a public no-argument constructor.
            channel = Class.forName(Constant.CHANNEL_CLASS_NAME).newInstance();
        } catch (Throwable e) {
            SmallLog.show("BnChannelSdkManager", "no channel sdk");
            channel = null;
        }
    }

    public Object getChannel() {
        return channel;
    }
}
