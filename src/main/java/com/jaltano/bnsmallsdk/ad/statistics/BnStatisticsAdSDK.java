/*
 * Initialises ByteDance AppLog with the SDK's app id and channel when the IS_TOU_TIAO_SDK switch
 * is on. It reports an exit_game event only if that init has happened.
 */
package com.jaltano.bnsmallsdk.ad.statistics;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 头条转化上报（BN_IS_TOU_TIAO_SDK开关打开时）
 */
public class BnStatisticsAdSDK {

    private static BnStatisticsAdSDK bnStatisticsAdSDK;
    /**
     * Set only by a successful init, so exitGame does nothing while the switch is off.
     */
    private boolean isInit = false;

    /**
     * Lazily creates the single shared instance, and the lock keeps two threads from both building
     * it.
     */
    public static BnStatisticsAdSDK getInstance() {
        if (bnStatisticsAdSDK == null) {
            synchronized (BnStatisticsAdSDK.class) {
                if (bnStatisticsAdSDK == null) {
                    bnStatisticsAdSDK = new BnStatisticsAdSDK();
                }
            }
        }
        return bnStatisticsAdSDK;
    }

    public void init(Context context) {
        // The switch defaults to false, so the conversion SDK starts only when it is set
        // explicitly.
        if (context == null || !SdkUtils.functionSwitch(Constant.IS_TOU_TIAO_SDK, false)) {
            return;
        }
        SmallLog.show("BnStatisticsAdSDK", "init toutiao conversion sdk");
        AppLog.init(context, new InitConfig(BnSmallManager.getInstance().getAppId(), BnSmallManager.getInstance().getJunhaiChannel()));
        isInit = true;
    }

    public void exitGame(Context context) {
        if (isInit) {
            AppLog.onEventV3("exit_game", null);
        }
    }
}
