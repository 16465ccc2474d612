package org.egret.launcher.p3wei;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests that start with the stand-in backend running and the game started. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedTest {

    protected GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost().launch();
    }

    @After
    public void tearDown() {
        host.stop();
    }
}
