/*
 * Common base for ad-network managers. Subclasses implement init and the banner, video and splash
 * show calls, and each call reports through its own result callback. getBannerLocation maps a
 * position code from "0" to "8" onto a Gravity value. The codes form a 3x3 grid read row by row,
 * from top-start to bottom-end.
 */
package com.jaltano.bnsmallsdk.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * 乱七八糟的函数方法
 */
public abstract class BaseAdManager {

    public abstract void init(Context context);

    public abstract void showBannerAd(BnAdEntity bnAdEntity, OnBannerAdResult onBannerAdResult);

    public abstract void showMoveAd(BnAdEntity bnAdEntity, OnMoveResult onMoveResult);

    public abstract void showSplashAd(BnAdEntity bnAdEntity, ViewGroup container, OnSplashResult onSplashResult);

    /***
     * 获取Banner位置
     * @param location
     * @return
     */
    protected int getBannerLocation(String location){
        // This starting value equals the default branch, so every path through the switch sets loc
        // again.
        int loc = Gravity.BOTTOM | Gravity.CENTER;

        // For example, "5" gives CENTER|END, the middle of the right edge. Any other string, ""
        // included, gives bottom-centre. A null location throws NullPointerException at the
        // switch.
        switch (location){
            case "0":
                loc = Gravity.TOP | Gravity.START;
                break;
            case "1":
                loc = Gravity.TOP | Gravity.CENTER;
                break;
            case "2":
                loc = Gravity.TOP | Gravity.END;
                break;
            case "3":
                loc = Gravity.CENTER | Gravity.START;
                break;
            case "4":
                loc = Gravity.CENTER;
                break;
            case "5":
                loc = Gravity.CENTER | Gravity.END;
                break;
            case "6":
                loc = Gravity.BOTTOM | Gravity.START;
                break;
            case "7":
                loc = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case "8":
                loc = Gravity.BOTTOM | Gravity.END;
                break;
            default:
                loc = Gravity.BOTTOM | Gravity.CENTER;
        }

        return loc;
    }
}
