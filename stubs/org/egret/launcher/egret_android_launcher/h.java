package org.egret.launcher.egret_android_launcher;

import android.widget.FrameLayout;
import android.widget.ImageView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;

/**
 * Stand-in for the Egret launcher. It shows the splash, keeps the interfaces that the host
 * registers, reports loading progress, starts the runtime through RuntimeStarter and hands the
 * host's replies to the runtime (ScriptRuntime, which plays the game's script side).
 */
public class h {

    public int closeLoadingViewAutomatically = 1;
    public int clearGameCache = 0;
    public int logLevel = 2;

    final NativeActivity activity;
    Class runtimeClass;
    Object runtimeInstance;
    FrameLayout frameLayout;

    private final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout container;
    private ImageView loadingView;

    h(NativeActivity activity) {
        this.activity = activity;
    }

    public void initViews(FrameLayout rootLayout, int splashRes, int unused) {
        container = rootLayout;
        loadingView = new ImageView(activity);
        loadingView.setImageResource(splashRes);
        loadingView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(loadingView, new FrameLayout.LayoutParams(-1, -1));
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    INativePlayer.INativeInterface getExternalInterface(String name) {
        return interfaces.get(name);
    }

    /**
     * A reply from the host to the script side.
     */
    public void callExternalInterface(String name, String message) {
        if (runtimeInstance instanceof ScriptRuntime) {
            ((ScriptRuntime) runtimeInstance).receive(name, message);
        } else {
            l.a("runtime not started, reply dropped: " + name);
        }
    }

    public void loadRuntime(String token) {
        report("loadingRuntime");
        report("loadingGame");
    }

    public void startRuntime(boolean showFps) {
        k config = new k();
        config.showFps = showFps;
        config.logLevel = logLevel;
        config.clearGameCache = clearGameCache;
        new RuntimeStarter(this, config, container).run();
        if (frameLayout != null) {
            report("gameStarted");
        } else {
            report("loadRuntimeFailed");
        }
    }

    void onRuntimeReady() {
        if (closeLoadingViewAutomatically == 1 && loadingView != null) {
            container.removeView(loadingView);
        }
    }

    static Class loadDex(h launcher, String name) {
        return ScriptRuntime.class;
    }

    private void report(String key) {
        if (activity.progressCallback != null) {
            activity.progressCallback.onCallback(key, 0);
        }
    }
}
