/*
 * Forwards SDK init and Activity lifecycle calls to the channel object that BnChannelSdkManager
 * found, by calling public methods of the same name through reflection. When no channel exists,
 * lifecycle calls do nothing and init reports NO_CHANNEL straight away. Reflection failures are
 * only logged and never reach the caller.
 */
package com.jaltano.bnsmallsdk.channel;

import android.app.Activity;
import android.content.Intent;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.sdk.QDCallBack;

/**
 * 把初始化与生命周期交给渠道SDK；没有渠道时初始化立即回调NO_CHANNEL
 */
public class BnChannelAdapter {

    /**
     * One shared adapter, created lazily under a class lock.
     */
    private static BnChannelAdapter bnChannelAdapter;

    public static BnChannelAdapter getInstance() {
        if (bnChannelAdapter == null) {
            synchronized (BnChannelAdapter.class) {
                if (bnChannelAdapter == null) {
                    bnChannelAdapter = new BnChannelAdapter();
                }
            }
        }
        return bnChannelAdapter;
    }

    public void init(QDCallBack callBack) {
        // Without a channel, the callback runs at once with a null payload, so the caller does not
        // wait for channel init.
        if (BnChannelSdkManager.getInstance().getChannel() == null) {
            callBack.cannelResult(Constant.Channel.NO_CHANNEL, null);
            return;
        }
        call("init", new Class[]{QDCallBack.class}, callBack);
    }

    /**
     * The types array must exactly match the channel's public method signature; primitives use
     * int.class and boolean.class, while args hold the boxed values.
     */
    private void call(String name, Class[] types, Object... args) {
        Object channel = BnChannelSdkManager.getInstance().getChannel();
        // The channel is read again on each call, so calls made before BnChannelSdkManager.init
        // are ignored.
        if (channel == null) {
            return;
        }
        try {
            // A missing method, a wrong signature or an exception thrown by the channel all end in
            // the catch below and are only logged.
            channel.getClass().getMethod(name, types).invoke(channel, args);
        } catch (Exception e) {
            SmallLog.show("BnChannelAdapter", "channel " + name + " error " + e.getMessage());
        }
    }

    public void onCreate(Activity activity) {
        call("onCreate", new Class[]{Activity.class}, activity);
    }

    public void onStart(Activity activity) {
        call("onStart", new Class[]{Activity.class}, activity);
    }

    public void onRestart(Activity activity) {
        call("onRestart", new Class[]{Activity.class}, activity);
    }

    public void onResume(Activity activity) {
        call("onResume", new Class[]{Activity.class}, activity);
    }

    public void onPause(Activity activity) {
        call("onPause", new Class[]{Activity.class}, activity);
    }

    public void onStop(Activity activity) {
        call("onStop", new Class[]{Activity.class}, activity);
    }

    public void onDestroy(Activity activity) {
        call("onDestroy", new Class[]{Activity.class}, activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        call("onNewIntent", new Class[]{Activity.class, Intent.class}, activity, intent);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // boolean.class matches a primitive boolean parameter; the boxed Boolean argument is
        // unboxed by invoke.
        call("onWindowFocusChanged", new Class[]{Activity.class, boolean.class}, activity, hasFocus);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request and result codes are passed as ints, so the channel method must take int, not
        // Integer.
        call("onActivityResult", new Class[]{Activity.class, int.class, int.class, Intent.class}, activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        call("onRequestPermissionsResult", new Class[]{Activity.class, int.class, String[].class, int[].class}, activity, requestCode, permissions, grantResults);
    }
}
