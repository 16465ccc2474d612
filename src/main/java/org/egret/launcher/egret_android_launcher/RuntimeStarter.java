/*
 * Starts the Egret runtime. A class obtained from h.loadDex is instantiated reflectively and
 * initialized with the screen size and the config's settings as a string map. It is then
 * optionally told to clean its game cache and asked for a FrameLayout, which is inserted into the
 * container. Each result is stored on the launcher as runtimeClass, runtimeInstance and
 * frameLayout.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.util.HashMap;

class RuntimeStarter implements Runnable
{
    final h launcher;
    final k config;
    final FrameLayout container;

    RuntimeStarter(h launcher, k config, FrameLayout container)
    {
        this.launcher = launcher;
        this.config = config;
        this.container = container;
    }

    public void run()
    {
        // This call sits outside the try, so a failure here propagates out of run instead of being
        // printed.
        launcher.runtimeClass = h.loadDex(launcher, "egret-dex.jar");

        try {
            launcher.runtimeInstance = launcher.runtimeClass.newInstance();
            Class[] paramTypes = new Class[] {Context.class, HashMap.class};
            DisplayMetrics dm = launcher.activity.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Every value is a string: a 1080x1920 screen gives "1080" and "1920", and a
            // loadingTimeout of 30 gives "30".
            HashMap<String,String> options = new HashMap<>();
            options.put("egret.runtime.screenWidth", String.valueOf(screenWidth));
            options.put("egret.runtime.screenHeight", String.valueOf(screenHeight));
            options.put("Entry", config.entry);
            options.put("egret.frameworkVersion", config.frameworkVersion);
            options.put("nativeRender", config.nativeRender);
            options.put("loadingTimeout", "" + config.loadingTimeout);
            options.put("preloadPath", config.preloadPath);
            options.put("renderLabelWithFreeType", String.valueOf(config.renderLabelWithFreeType));
            if (config.showFps) {
                options.put("egret.showFPS", "true");
            }
            // An empty cachePath leaves the key out of the map entirely.
            if (config.cachePath.length() > 0) {
                options.put("cachePath", config.cachePath);
            }
            options.put("egret.fpsLogTime", new Long(config.fpsLogTime).toString());
            options.put("egret.setLogLevel", "" + config.logLevel);

            // Initialization comes first, and cleanGameCache and getFrameLayout are called on the
            // same instance only if it returns without throwing.
            launcher.runtimeClass.getMethod("initAndSetCurrent", paramTypes).invoke(launcher.runtimeInstance, launcher.activity, options);
            if (config.clearGameCache == 1) {
                launcher.runtimeClass.getMethod("cleanGameCache").invoke(launcher.runtimeInstance);
            }
            Object frameLayout = launcher.runtimeClass.getMethod("getFrameLayout").invoke(launcher.runtimeInstance);

            // onRuntimeReady runs before frameLayout is assigned, so at that point
            // launcher.frameLayout still holds its earlier value.
            launcher.onRuntimeReady();

            launcher.frameLayout = (FrameLayout) frameLayout;
            // Index 0 places the runtime view beneath the container's existing children in drawing
            // order.
            container.addView(launcher.frameLayout, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
