package org.egret.launcher.egret_android_launcher;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Egret launcher's host activity: it owns the launcher and the progress
 * callback that the launcher reports to.
 */
public class NativeActivity extends Activity {

    public h launcher;
    public NativeCallback progressCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launcher = new h(this);
    }
}
