package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Toutiao conversion-reporting SDK: it keeps its config and logs and keeps every
 * event reported after init (nothing leaves the device).
 */
public class AppLog {

    private static InitConfig config;
    private static final List<String> events = new ArrayList<>();

    public static synchronized void init(Context context, InitConfig initConfig) {
        config = initConfig;
        events.clear();
        Log.i("AppLog", "init " + initConfig.appId + " " + initConfig.channel);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        if (config == null) {
            return;
        }
        events.add(event);
        Log.i("AppLog", "event " + event + " " + params);
    }

    public static synchronized InitConfig getConfig() {
        return config;
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
