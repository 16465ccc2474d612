package org.egret.launcher.egret_android_launcher;

/**
 * Stand-in for the Egret launcher's runtime options, read by RuntimeStarter.
 */
class k {
    String entry = "index.html";
    String frameworkVersion = "5.2";
    String nativeRender = "1";
    int loadingTimeout = 0;
    String preloadPath = "";
    boolean renderLabelWithFreeType = false;
    boolean showFps = false;
    String cachePath = "";
    long fpsLogTime = 30;
    int logLevel = 2;
    int clearGameCache = 0;
}
