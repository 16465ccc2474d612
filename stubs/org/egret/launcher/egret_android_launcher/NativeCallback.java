package org.egret.launcher.egret_android_launcher;

/**
 * Stand-in for the Egret launcher's progress callback (keys such as "loadingRuntime").
 */
public interface NativeCallback {

    void onCallback(String key, int value);
}
