/*
 * Installs MultiDex as soon as the base context attaches, so classes in secondary dex files can be
 * loaded.
 */
package org.egret.launcher.p3wei;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public  class SmallApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //解决分包问题
        MultiDex.install(this);
    }
}
