/*
 * Routes ad requests to the CSJ or GDT manager by ad type and network id, and guards video and
 * splash ads so only one of each runs at a time. init reads the two network switches and creates
 * the managers. Before init both switches are false, so every show path reports AD_ERROR. showAd
 * sends type 1 to video, 2 to banner and 3 to splash, and video and splash first claim their state
 * flag. A final result code releases that flag. Splash ads start BnSplashActivity with the entity
 * in a bundle, and getSplashResult forwards later results to the callback that showAd saved.
 */
package com.jaltano.bnsmallsdk.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

/**
 * 广告SDK
 */
public class BnAdSDK {

    private static BnAdSDK bnAdSDK;
    private CsjAdManager mCsjAdManager;
    private GdtAdManager gdtAdManager;
    /**
     * Holds the callback of the latest splash request. showAd sets it for type 3, showSplashAd and
     * getSplashResult read it, and it stays set after the splash ends.
     */
    private BnShowAdCallBack splashShowAdCallBack;

    /**
     * 0 means no splash is showing and 1 means one is. Only startSplash and endSplash write this
     * field.
     */
    private int splashState = 0;
    /**
     * Same rule for video ads: startMove sets it to 1 and endMove resets it to 0.
     */
    private int moveState = 0;
    /**
     * Both switches stay false until init runs. Every show path checks them before it touches a
     * manager.
     */
    private boolean switchCsj = false;
    private boolean switchGdt = false;

    public static BnAdSDK getInstance() {
        if (bnAdSDK == null) {
            synchronized (BnAdSDK.class) {
                if (bnAdSDK == null) {
                    bnAdSDK = new BnAdSDK();
                }
            }
        }
        return bnAdSDK;
    }

    /***
     * 初始化广告sdk
     */
    public void init(){
        // The keys match the BuildConfig flags of the same names, and true is passed as the second
        // argument.
        switchCsj = SdkUtils.functionSwitch("BN_SWITCH_CSJ_SDK",true);
        switchGdt = SdkUtils.functionSwitch("BN_SWITCH_GDT_SDK",true);

        if(switchCsj){
            SmallLog.show("BnAdSDK","will init csj function");
            // The manager is created once and reused when init is called again. Only the CSJ
            // manager gets an init call, with the context held by BnSmallManager.
            if(mCsjAdManager == null) mCsjAdManager = new CsjAdManager();
            mCsjAdManager.init(BnSmallManager.getInstance().getContext());
        }

        if(switchGdt){
            SmallLog.show("BnAdSDK","will init gdt function");
            if(gdtAdManager == null) gdtAdManager = new GdtAdManager();
        }

    }

    /***
     * 展示广告
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    public void showAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack){

        // A missing entity or missing ad data is reported before any state flag is claimed, so
        // there is no flag to release.
        if(null == bnAdEntity || null == bnAdEntity.getAdObtainEntity()){
            bnShowAdCallBack.result(bnAdEntity,Constant.AD_ERROR,"获取广告数据失败");
            return;
        }

        SmallLog.show("BnAdSDK","show ad , the type is " + bnAdEntity.getAdObtainEntity().getType() + " ,and movestate is " + moveState);
        switch (bnAdEntity.getAdObtainEntity().getType()){
            case 1: // 视频广告

                // startMove moves the flag from 0 to 1. If the flag is already 1, the request is
                // logged to statistics and rejected with AD_ERROR. The OnMoveResult built in
                // showVideoAd releases the flag later.
                boolean startMove = startMove();
                if(!startMove){
                    SmallLog.show("BnAdSDK","show move now , can not repeat");
                    StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"当前视频广告正在展示，请勿重复展示", bnAdEntity.getUploadParams());
                    bnShowAdCallBack.result(bnAdEntity,Constant.AD_ERROR,"当前视频广告正在展示，请勿重复展示");
                    return;
                }

                showVideoAd(bnAdEntity,bnShowAdCallBack);
                break;
            case 2: // banner类型

                showBannerAd(bnAdEntity,bnShowAdCallBack);
                break;
            case 3: // 开屏类型

                boolean startSplash = startSplash();
                if(!startSplash){
                    SmallLog.show("BnAdSDK","show splash now , can not repeat");
                    StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"当前开屏广告正在展示，请勿重复展示", bnAdEntity.getUploadParams());
                    bnShowAdCallBack.result(bnAdEntity,Constant.AD_ERROR,"当前开屏广告正在展示，请勿重复展示");
                    return;
                }

                // The callback is saved before the activity starts because splash results arrive
                // later through getSplashResult, not through a local listener.
                this.splashShowAdCallBack = bnShowAdCallBack;
                showSplashAd(bnAdEntity);

                break;
            default:

                if (null != bnShowAdCallBack) {
                    StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"不存在广告类型", bnAdEntity.getUploadParams());
                    bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, "不存在广告类型");
                }
                break;
        }
    }

    /***
     * 展示开屏广告
     * @param bnAdEntity
     */
    private void showSplashAd(BnAdEntity bnAdEntity){
        // Without a context the activity cannot start. The error is reported and endSplash
        // releases the flag claimed in showAd; without that call the flag would stay 1 and block
        // every later splash.
        if(null == BnSmallManager.getInstance().getContext()){
            if (null != splashShowAdCallBack) {
                splashShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, "获取开屏页面失败");
            }
            endSplash();
            return;
        }

        SmallLog.show("BnAdSDK","intent splashActivity");
        Context context = BnSmallManager.getInstance().getContext();
        Intent intent = new Intent(context, BnSplashActivity.class);
        Bundle bundle = new Bundle();
        // The entity goes in as a Serializable under "ad_data", inside a bundle stored under
        // "bn_bundle". Reading it back takes the same two keys.
        bundle.putSerializable("ad_data", bnAdEntity);
        intent.putExtra("bn_bundle", bundle);
        context.startActivity(intent);
    }

    /***
     * 展示开屏广告页面（方式二）
     * @param bnAdEntity
     */
    public void openSplashAd(final BnAdEntity bnAdEntity,ViewGroup splashContainer,final OnSplashResult onSplashResult){

        // Unlike showAd, this method claims no splash flag and reports straight to onSplashResult.
        // The "req" upload is sent only when the matching network's switch is on.
        int adUnionId = bnAdEntity.getAdObtainEntity().getAdunion_id();
        if(adUnionId == Constant.BN_AD_CHANNEL_CSJ){ // 穿山甲

            if(switchCsj){
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "req", null);
                mCsjAdManager.showSplashAd(bnAdEntity,splashContainer,onSplashResult);
            } else {
                onSplashResult.result(Constant.AD_ERROR,"不存在广告功能");
            }

        } else if (adUnionId == Constant.BN_AD_CHANNEL_GDT){ // 广点通

            if(switchGdt){
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "req", null);
                gdtAdManager.showSplashAd(bnAdEntity,splashContainer,onSplashResult);
            } else {
                onSplashResult.result(Constant.AD_ERROR,"不存在广告功能");
            }
        } else {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"不存在该广告类型", bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR, "不存在该广告类型");
        }
    }

    /**
     * 侦听开屏广告页返回的结果
     * @param code
     * @param msg
     */
    public void getSplashResult(BnAdEntity bnAdEntity,int code,String msg){
        SmallLog.show("BnAdSDK","get splash result form Activity "+code);

        if (null != splashShowAdCallBack) {
            splashShowAdCallBack.result(bnAdEntity, code, msg);
        }

        // Only AD_CLOSE and AD_ERROR end the splash. Other codes reach the callback while the flag
        // stays claimed.
        if(code == Constant.AD_CLOSE || code == Constant.AD_ERROR){ // 开屏广告结束
            endSplash();
        }

    }

    /***
     * 展示视频广告,上报进程中发生错误问题,从下载到展示都算在内
     */
    private void showVideoAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack){

        // One listener serves both networks. AD_ERROR, AD_CLOSE or AD_ENCOURAGE release the video
        // flag before the caller's callback runs, so that callback can start another video
        // straight away.
        OnMoveResult result = new OnMoveResult() {
            @Override
            public void result(int code, String msg) {

                SmallLog.show("BnAdSDK","the ad result on OnMoveResult "+code+"  "+msg);

                if(code == Constant.AD_ERROR || code == Constant.AD_CLOSE || code == Constant.AD_ENCOURAGE){
                    endMove(); // 结束
                }

                if (null != bnShowAdCallBack) {
                    bnShowAdCallBack.result(bnAdEntity, code, msg);
                }
            }
        };

        if (bnAdEntity.getAdObtainEntity().getAdunion_id() == Constant.BN_AD_CHANNEL_CSJ) {
            if (switchCsj) {
                SmallLog.show("BnAdSDK","will show csj move ad");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "req", null);
                mCsjAdManager.showMoveAd(bnAdEntity, result);
            } else {
                // Errors sent through result also pass through the listener above, so the flag
                // claimed in showAd is released here too.
                result.result(Constant.AD_ERROR,"不存在广告功能");
            }
        } else if(bnAdEntity.getAdObtainEntity().getAdunion_id() == Constant.BN_AD_CHANNEL_GDT){ // 广点通

            if(switchGdt){
                SmallLog.show("BnAdSDK","will show gdt move ad");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "req", null);
                gdtAdManager.showMoveAd(bnAdEntity,result);
            } else {
                result.result(Constant.AD_ERROR,"不存在广告功能");
            }
        } else {
            // Reached when the network id matches neither channel constant. The failure is
            // uploaded as a logic error and then reported through the same listener.
            SmallLog.show("BnAdSDK","the adObtainEntity.getAdunion_id() is not 1 or 2");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"搜索不到该广告商", bnAdEntity.getUploadParams());
            result.result(Constant.AD_ERROR, "搜索不到该广告商");
        }
    }

    /***
     * 展示Banner大小广告
     * @param bnAdEntity
     * @param bnShowAdCallBack
     */
    private void showBannerAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack){

        // Banner results are forwarded unchanged. Banners claim no state flag, so a new banner can
        // be requested while another is showing.
        OnBannerAdResult result = new OnBannerAdResult() {
            @Override
            public void result(int code, String msg) {

                if (null != bnShowAdCallBack) {
                    bnShowAdCallBack.result(bnAdEntity, code, msg);
                }
            }
        };

        // As for video and splash, a network whose switch is off (so its manager was never
        // created) reports code 0.
        if(bnAdEntity.getAdObtainEntity().getAdunion_id() == Constant.BN_AD_CHANNEL_CSJ){ // 穿山甲
            if(switchCsj){
                SmallLog.show("BnAdSDK","will show csj banner ad");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "req", null);
                mCsjAdManager.showBannerAd(bnAdEntity,result);
            } else {
                result.result(Constant.AD_ERROR,"不存在广告功能");
            }
        } else if(bnAdEntity.getAdObtainEntity().getAdunion_id() == Constant.BN_AD_CHANNEL_GDT){ // 广点通
            if(switchGdt){
                SmallLog.show("BnAdSDK","will show gdt banner ad");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "req", null);
                gdtAdManager.showBannerAd(bnAdEntity,result);
            } else {
                result.result(Constant.AD_ERROR,"不存在广告功能");
            }
        } else {
            SmallLog.show("BnAdSDK","the adObtainEntity.getAdunion_id() is not 1 or 2");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"获取广告渠道失败", bnAdEntity.getUploadParams());
            result.result(Constant.AD_ERROR,"获取广告渠道失败");
        }
    }

    /***
     * 开始启动开屏广告
     */
    public boolean startSplash() {
        // Returns true only for the call that moves the flag from 0 to 1. Later calls return false
        // until endSplash runs.
        if (splashState != 0) {
            return false;
        }

        splashState = 1;
        return true;
    }

    /***
     * 结束
     */
    public void endSplash() {
        splashState = 0;
    }

    /***
     * 开始启动广告
     */
    public boolean startMove() {
        // Same guard for video ads: only the call that moves the flag from 0 to 1 succeeds, until
        // endMove resets it.
        if (moveState != 0) {
            return false;
        }

        moveState = 1;
        return true;
    }

    /***
     * 结束
     */
    public void endMove() {
        moveState = 0;
    }
}
