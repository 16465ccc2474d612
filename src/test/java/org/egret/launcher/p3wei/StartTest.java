package org.egret.launcher.p3wei;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void callNativeAnswersCallJs() {
        host.launch();
        host.call("callNative", "hello");
        assertEquals("message from native", host.reply("callJS"));
    }
}
