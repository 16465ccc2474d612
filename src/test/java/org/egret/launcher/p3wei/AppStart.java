package org.egret.launcher.p3wei;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with the stand-in servers on loopback, then hands over to the
 * runtime stand-in, which plays the script named by -Dscript (default stubs/sample.script).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        GameHost host = new GameHost();
        host.launch();
        GameHost.runtime().play(System.getProperty("script", "stubs/sample.script"), GameHost::settle);
        host.stop();
    }
}
