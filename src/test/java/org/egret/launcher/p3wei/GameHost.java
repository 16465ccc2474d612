package org.egret.launcher.p3wei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.jaltano.bnsmallsdk.small.MainModel;

import org.egret.launcher.egret_android_launcher.ScriptRuntime;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.BackendServer;

/**
 * Test host: the stand-in backend on loopback, the app started as a user would start it, and the
 * script side (deliver a call, read the replies).
 */
public class GameHost {

    static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    static final String[] SINGLETONS = {
            "com.jaltano.bnsmallsdk.small.BnSmallSdk", "com.jaltano.bnsmallsdk.small.BnSmallManager",
            "com.jaltano.bnsmallsdk.ad.BnAdSDK", "com.jaltano.bnsmallsdk.statistics.StatisticsSdk",
            "com.jaltano.bnsmallsdk.utils.BnQueueFileManager", "com.jaltano.bnsmallsdk.share.BnShareSdk",
            "com.jaltano.bnsmallsdk.share.WxShareHelper", "com.jaltano.bnsmallsdk.utils.PermissionManager",
            "com.jaltano.bnsmallsdk.utils.DeviceInfoManager", "com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK",
            "com.jaltano.bnsmallsdk.channel.BnChannelSdkManager", "com.jaltano.bnsmallsdk.channel.BnChannelAdapter",
            "com.bytedance.sdk.openadsdk.TTAdSdk", "com.bytedance.applog.AppLog",
            "org.egret.launcher.egret_android_launcher.ScriptRuntime"};

    public final BackendServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private int seen = 0;

    public GameHost() throws Exception {
        server = new BackendServer(0, "stubs/backend-data.json", null);
        System.setProperty(MainModel.PROP_HTTP_BASE, server.baseUrl());
        System.setProperty(MainModel.PROP_DAILY_BASE, server.baseUrl() + BackendServer.DAILY);
        newProcess();
    }

    /** The app's static state as a new process has it; files and preferences stay. */
    public static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // the FileProvider keeps the folders of the first test that used it
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        paths.set(null, new HashMap<>());
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Starts MainActivity with the permissions granted, and waits for the game to start. */
    public GameHost launch() {
        grantPermissions();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        seen = 0;
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** The last request the stand-in server received on that path. */
    public Map<String, String> lastRequest(String path) {
        Map<String, String> last = null;
        for (Map<String, String> request : server.requests()) {
            if (path.equals(request.get("path"))) {
                last = request;
            }
        }
        return last;
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static ScriptRuntime runtime() {
        return ScriptRuntime.getCurrent();
    }

    /** Delivers one script call. */
    public void call(String name, String json) {
        runtime().call(name, json);
    }

    /** Delivers one script call and returns the next reply under that name. */
    public String ask(String name, String json) {
        call(name, json);
        return reply(name);
    }

    /** The next reply under that name that no earlier read took. */
    public String reply(String name) {
        String[] found = new String[1];
        waitFor(() -> {
            List<String> replies = runtime().getReplies();
            for (int i = seen; i < replies.size(); i++) {
                if (replies.get(i).startsWith(name + " ")) {
                    seen = i + 1;
                    found[0] = replies.get(i).substring(name.length() + 1);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper (and lets background requests finish) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the app until no reply has come for a few seconds of app time. */
    public static void settle() {
        int size = -1;
        for (int quiet = 0; quiet < 30; quiet++) {
            idleFor(200);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (runtime().getReplies().size() != size) {
                size = runtime().getReplies().size();
                quiet = 0;
            }
        }
    }

    /** Lets main-thread time pass (ads play for a few seconds). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
