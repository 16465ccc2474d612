package org.egret.launcher.p3wei;

import android.app.Application;
import android.support.multidex.MultiDex;

public  class SmallApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //解决分包问题
        MultiDex.install(this);
    }
}
