package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret runtime's player interface: only the nested callback that the launcher
 * registers for each script-side interface.
 */
public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
