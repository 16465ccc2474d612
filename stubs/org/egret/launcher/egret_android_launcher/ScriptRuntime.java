package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Egret runtime that the launcher loads from its dex. It plays the game's script
 * side: it delivers script calls (interface name, JSON text) to the interfaces that the host
 * registered, and prints and keeps every reply that reaches the script ("name message").
 */
public class ScriptRuntime {

    private static ScriptRuntime current;

    private h launcher;
    private FrameLayout frameLayout;
    private final List<String> replies = new ArrayList<>();

    public void initAndSetCurrent(Context context, HashMap options) {
        this.launcher = ((NativeActivity) context).launcher;
        this.frameLayout = new FrameLayout(context);
        current = this;
    }

    public void cleanGameCache() {
        replies.clear();
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public static ScriptRuntime getCurrent() {
        return current;
    }

    /**
     * A call from the script side to the host.
     */
    public boolean call(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = launcher.getExternalInterface(name);
        if (nativeInterface == null) {
            System.out.println("[script] no interface " + name);
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    synchronized void receive(String name, String message) {
        String line = name + " " + message;
        replies.add(line);
        System.out.println("[script] " + line);
    }

    public synchronized List<String> getReplies() {
        return new ArrayList<>(replies);
    }

    /**
     * Plays a script file, one call a line ("interfaceName {json}"); blank lines and lines starting
     * with # are skipped. The host's settle step runs after each call, so that replies arrive.
     */
    public void play(String path, Runnable settle) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int space = line.indexOf(' ');
                String name = space < 0 ? line : line.substring(0, space);
                System.out.println("[script] -> " + line);
                call(name, space < 0 ? "" : line.substring(space + 1).trim());
                settle.run();
            }
        }
    }
}
