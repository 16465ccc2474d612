/*
 * Wraps the TTAdSdk ad library behind BaseAdManager's calls for banner, rewarded video and splash
 * ads. init reads the app id from BnSmallManager's init entity, starts the SDK and creates the
 * TTAdNative that every loader uses. After their own null checks, the show methods test isInit and
 * mTTAdNative and read the ad unit id from the BnAdEntity. They then ask TTAdNative to load and
 * report outcomes to StatisticsSdk and to the caller's callback as a Constant code with a message.
 * The rewarded video path shares state across requests (moveState, isCallBack, isMoveLoadingFinish
 * and a 5 s main-looper timer), while the splash path goes through getSplashAd, which turns SDK
 * callbacks into OnSplashAdListener events.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jaltano.bnsmallsdk.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance holds the SDK handles and the rewarded video state, so init must run on the same
 * instance before any show method can succeed.
 */
public class CsjAdManager extends BaseAdManager {
    // 穿山甲的sdk相关
    private TTAdManager ttAdManager;
    /**
     * Null until init's SDK block creates it; each show method tests it together with isInit
     * before loading.
     */
    private TTAdNative mTTAdNative;

    // 开屏接口回调信息
    public interface OnSplashAdListener {
        void onError(int code, String msg);
        void onTimeOut();
        void onStart();
        /**
         * type is passed through unchanged from the SDK's click callback.
         */
        void onClick(View view,int type);
        void onShow(View view, int type);
        void onSkip();
        void onTimeEnd();
    }

    // 穿山甲的sdk是否初始化成功
    private boolean isInit = false;

    // 用来判断此广告是否已经结束回调
    private boolean isCallBack = false;

    // 用来增加一个计时器
    private Handler handler;
    /**
     * Handler and runnable of the current rewarded video timeout. Both are replaced for each
     * request and set to null when the runnable runs, and showMoveAd's load listener compares this
     * field with its own saved copy to tell whether its request is still the current one.
     */
    private Runnable runnable;

    /**
     * Must run before any show method: it starts TTAdSdk with the app id and builds the TTAdNative
     * from the given context.
     */
    @Override
    public void init(Context context) {
        // 先把sdk初始化状态设置成未初始化
        isInit = false;
        // Returning here leaves isInit false, so showMoveAd, showBannerAd and showSplashAd turn
        // down every later request until init succeeds.
        if (context == null) {
            SmallLog.show("CsjAdManager","the context is null , can`t user AATd");
            return;
        }
        // 先创建csjAppId
        String ttAdAppId = "";
        try {
            // The id comes from the init entity held by BnSmallManager; a null entity or an empty
            // adcsj_appid leaves ttAdAppId empty, and the check below then returns with isInit
            // still false.
            if (BnSmallManager.getInstance().getInitEntity() != null && !TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getAdcsj_appid())){
                ttAdAppId = BnSmallManager.getInstance().getInitEntity().getAdcsj_appid();
            }
            if (TextUtils.isEmpty(ttAdAppId)){
                SmallLog.show("CsjAdManager","the csjAppId is null , can`t user AATd");
                return;
            }
        }catch (Exception e){
            SmallLog.show("CsjAdManager","get ttAdAppId error, " + e.getMessage());
            e.printStackTrace();
        }

        try {
            // 配置穿山甲的sdk初始化配置
            TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                    // 应用id
                    .appId(ttAdAppId)
                    // 应用名称
                    .appName("示例SDK")
                    // 是否打开debug模式（开启后会有log显示）
                    .debug(true)
                    .build();
            // 初始化穿山甲sdk
            TTAdSdk.init(context, ttAdConfig);
            // The TTAdNative built here from the passed context is the one banner, rewarded video
            // and splash loads all use.
            ttAdManager = TTAdSdk.getAdManager();
            mTTAdNative = ttAdManager.createAdNative(context);
        }catch (Exception e){
            SmallLog.show("CsjAdManager","create ttAdConfig/ttAdManager/ mTTAdNative error, " + e.getMessage());
            e.printStackTrace();
        }

        isInit = true;
        SmallLog.show("CsjAdManager","csj init finish");
    }

    /**
     * Loads one banner for the entity's ad unit, places it in the main content view using the
     * entity's params, and reports load errors, shows, clicks and closes through onBannerAdResult.
     * A null callback returns at once with nothing reported or uploaded.
     */
    @Override
    public void showBannerAd(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        if (onBannerAdResult == null){
            return;
        }
        if (!isInit || mTTAdNative == null ){
            SmallLog.show("CsjAdManager","don`t init csj");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"广告未进行初始化或者初始化失败，无法展示",bnAdEntity.getUploadParams());
            onBannerAdResult.result(Constant.AD_ERROR,"广告未进行初始化或者初始化失败，无法展示");
            return;
        }

        String codeId = null;
        // If reading the id throws, for example on a null obtain entity, codeId stays null and the
        // empty check below reports the error instead.
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)){
            onBannerAdResult.result(Constant.AD_ERROR,"获取广告位ID为空，请传入有效的广告位ID");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"获取广告位ID为空，请传入有效的广告位ID",bnAdEntity.getUploadParams());
            return;
        }
        // 600x90 is only the image size asked of the SDK; the width and hight params below size
        // the view, not this request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 90)
                .build();
        SmallLog.show("CsjAdManager","banner 开始");
        // Everything after a successful load, from sizing the view to setting its listeners,
        // happens in onBannerAdLoad on the SDK's callback.
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int i, String s) {
                SmallLog.show("CsjAdManager","bannner error " + i + "  " + s);
                StatisticsSdk.getInstance().uploadAdError(i,s,bnAdEntity.getUploadParams());
                onBannerAdResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(i,s));
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                SmallLog.show("CsjAdManager","bannner onBannerAdLoad ");
                final View bannerView = ttBannerAd.getBannerView();
                // A loaded banner with no view, or no content view to put it in, ends with an
                // error result; otherwise the load is uploaded as "load" before placement.
                if (bannerView == null) {
                    SmallLog.show("CsjAdManager","the codeId is null");
                    onBannerAdResult.result(Constant.AD_ERROR, "获取banner控件失败");
                    return;
                }
                // 获取ad加载成功
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"load",null);

                HashMap<String,Object> params = bnAdEntity.getParams();

                // Screen size in pixels is the base that the percentage params below are scaled
                // against.
                int screenWidth = DeviceInfoManager.getScreenWidth(BnSmallManager.getInstance().getContext());
                int screenHeight = DeviceInfoManager.getScreenHeight(BnSmallManager.getInstance().getContext());

                // 调用banner时的参数设置
                String location = "7";
                int offsetX = 0;
                int offsetY = 0;
                // 宽默认是MATCH_PARENT，高默认是WRAP_CONTENT
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // 轮播间隔默认值（毫秒）
                int interval = 3000;

                // Every param is read as a String holding a whole number; a value that fails the
                // cast or the parse is swallowed and keeps its default. offsetX, offsetY, width
                // and hight are percentages of the screen, interval is seconds.
                if (params != null){
                    if (params.containsKey("location")){
                        location = (String)params.get("location");
                    }
                    if (params.containsKey("offsetX")){
                        try {
                            // Multiplying before dividing keeps precision with integer math.
                            // Example: screenWidth 1080 and offsetX "10" give 1080 * 10 / 100 =
                            // 108 px of left margin.
                            offsetX = screenWidth * Integer.parseInt((String)params.get("offsetX")) / 100;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (params.containsKey("offsetY")){
                        try {
                            offsetY = screenHeight * Integer.parseInt((String)params.get("offsetY")) / 100;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // width and hight apply only when the screen size is non-zero; otherwise
                    // MATCH_PARENT and WRAP_CONTENT stay. Example: screenHeight 1920 and hight
                    // "15" give 1920 * 15 / 100 = 288 px.
                    if (params.containsKey("width") && screenWidth != 0){
                        try {
                            width = screenWidth * Integer.parseInt((String)params.get("width")) / 100;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (params.containsKey("hight") && screenHeight != 0){
                        try {
                            height = screenHeight * Integer.parseInt((String)params.get("hight")) / 100;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (params.containsKey("interval")){
                        try {
                            // Example: interval "5" becomes 5 * 1000 = 5000 ms between slides;
                            // without the key the default of 3000 ms is used.
                            interval = Integer.parseInt((String)params.get("interval")) * 1000;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
                // The inherited getBannerLocation maps the location string, "7" unless a param
                // gives one, to a gravity value; the two margins then shift the view by the pixel
                // offsets worked out above.
                layoutParams.gravity = getBannerLocation(location);
                layoutParams.leftMargin = offsetX;
                layoutParams.topMargin = offsetY;
                bannerView.setLayoutParams(layoutParams);

                // A null content view drops the loaded banner and reports an error without adding
                // anything to the screen.
                final ViewGroup finalVg = SdkUtils.getMainContentView();
                if (finalVg == null) {
                    SmallLog.show("CsjAdManager","get viewgroup is null");
                    onBannerAdResult.result(Constant.AD_ERROR, "获取banner控件失败");
                    return;
                }
                // 设置当多个广告之间时间间隔
                ttBannerAd.setSlideIntervalTime(interval);

                // The view is added before the listeners are set; the dislike callback below
                // removes this same view from finalVg, which is why both are held in final locals.
                finalVg.addView(bannerView);

                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        SmallLog.show("CsjAdManager","bannner onAdClicked " + type);
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"click",null);
                        // type is zero-based, so a click on type 0 is reported as the 1st banner
                        // and type 2 as the 3rd.
                        onBannerAdResult.result(Constant.AD_CLICK,"点击第" + (type + 1) + "个banner");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        SmallLog.show("CsjAdManager","bannner onAdShow " + type);
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"view",null);
                        onBannerAdResult.result(Constant.AD_SHOW,"Banner广告展示");
                    }
                });

                // Choosing a dislike reason is the only path here that takes the banner off
                // screen: it removes the view and sends AD_CLOSE, while cancelling the dialog
                // leaves the banner shown and sends nothing.
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String s) {
                        SmallLog.show("CsjAdManager","bannner onSelected " + i + "  " + s);
                        finalVg.removeView(bannerView);
                        onBannerAdResult.result(Constant.AD_CLOSE,"Banner关闭");
                    }

                    @Override
                    public void onCancel() {
                        SmallLog.show("CsjAdManager","bannner onCancel ");
                    }
                });
            }
        });
    }

    /**
     * Loads and shows one rewarded video. The method is synchronized on this instance, so
     * concurrent calls reach the moveState check one at a time. moveState goes 0 (idle or loading)
     * to 1 (loaded) to 2 (shown), and back to 0 on close, completion, video error, skip, load
     * error or timeout.
     */
    @Override
    public synchronized void showMoveAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        if (onMoveResult == null){
            return;
        }

        SmallLog.show("CsjAdManager","start csj move ad");

        if (!isInit || mTTAdNative == null ){
            SmallLog.show("CsjAdManager","don`t init csj");
            // 把本广告类型的报错上传
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"广告未进行初始化或者初始化失败，无法展示",bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR,"广告未进行初始化或者初始化失败，无法展示");
            return;
        }
        // moveState stays 0 while a load is pending, so a call during loading passes this check;
        // the timer swap below is what then makes the earlier load ignore its result.
        if (moveState != 0){
            SmallLog.show("CsjAdManager","the moveState is not 0");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"视频正在播放，请勿重复播放",bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR,"视频正在播放，请勿重复播放");
            return;
        }
        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)){
            SmallLog.show("CsjAdManager","the codeId is null");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"获取广告位ID为空，请传入有效的广告位ID",bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR,"获取广告位ID为空，请传入有效的广告位ID");
            return;
        }
        try {
            // Per-request flags are reset before the timer starts; isMoveLoadingFinish false means
            // the timer will treat this request as timed out unless a load callback sets it first.
            moveState = 0;
            isCallBack = false;
            isMoveLoadingFinish = false;
            // A timer still pending from an earlier request (one that failed before its 5 s ran
            // out) is cancelled, so that it cannot time out or reset this request.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // The timer is posted on the main looper, so its body runs on the UI thread whichever
            // thread called showMoveAd.
            handler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {
                    SmallLog.show("CsjAdManager","move my loading end");
                    // Only onError or onRewardVideoAdLoad of the current request set
                    // isMoveLoadingFinish; if neither has run within 5 s, the timeout is uploaded
                    // and sent to the caller unless a final result was already sent.
                    if (!isMoveLoadingFinish){
                        SmallLog.show("CsjAdManager","move loading timeout");
                        moveState = 0;
                        StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"激励视频加载超时",bnAdEntity.getUploadParams());
                        if (!isCallBack){
                            onMoveResult.result(Constant.AD_ERROR, "视频加载超时");
                            isCallBack = true;
                        }
                    }
                    // The runnable runs once, unless a later request cancels it, and then drops
                    // itself and the handler, so each request starts with a new pair.
                    isMoveLoadingFinish = false;
                    handler.removeCallbacks(this);
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                    runnable = null;
                }
            };
            // 5000 ms: the load must report back within 5 s of this call, or the runnable above
            // ends the request.
            handler.postDelayed(runnable,5000);
        }catch(Exception e){
            e.printStackTrace();
        }

        AdSlot adSlot;
        try {
            adSlot = new AdSlot.Builder()
                    // 设置广告位id
                    .setCodeId(codeId)
                    // 设置是否支持DeepLink
                    .setSupportDeepLink(true)
                    // 设置期望的图片尺寸
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }catch (Exception e){
            SmallLog.show("CsjAdManager","move create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"激励视频创建失败",bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR, "激励视频创建失败");
            return;
        }
        // The timer of this request. A newer request, or the timeout, replaces or drops it.
        final Runnable requestTimer = runnable;
        // Both load callbacks compare the runnable field with requestTimer: the timeout runnable
        // sets that field to null and a newer request replaces it, so a mismatch means this
        // request is no longer current.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                SmallLog.show("CsjAdManager","move error, " + code + "  " + message);

                // 如果加载失败，上传加载失败信息
                StatisticsSdk.getInstance().uploadAdError(code,message,bnAdEntity.getUploadParams());

                // An error of a request that timed out does not touch a newer request.
                if (runnable != requestTimer){
                    return;
                }
                // Marking the load finished makes the pending timer pass silently when it fires,
                // so the caller does not also get a timeout error.
                moveState = 0;
                isMoveLoadingFinish = true;
                if (!isCallBack){
                    onMoveResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(code, message));
                    isCallBack = true;
                }
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                SmallLog.show("CsjAdManager","move onRewardVideoAdLoad");
                // A fired timeout (which told the caller that the video failed) or a newer
                // request has dropped this request's timer, so a late load is not shown.
                if (runnable != requestTimer){
                    return;
                }
                // moveState 1 makes later showMoveAd calls get the already-playing error, and
                // isMoveLoadingFinish true keeps the timer from reporting a timeout when it fires.
                moveState = 1;
                isMoveLoadingFinish = true;

                // Show and click are sent to the caller each time they occur; the final outcome
                // (reward verdict, skip or video error) is sent only while isCallBack is false, so
                // at most one of them reaches the caller.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        SmallLog.show("CsjAdManager","move onAdShow");

                        // 上传视频信息 - 调用浏览接口
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"view",null);

                        onMoveResult.result(Constant.AD_SHOW, "展示激励视频");
                        moveState = 2;
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SmallLog.show("CsjAdManager","move onAdVideoBarClick");

                        // 上传视频信息 - 调用点击接口
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"click",null);
                        onMoveResult.result(Constant.AD_CLICK, "点击视频广告");
                    }

                    @Override
                    public void onAdClose() {
                        SmallLog.show("CsjAdManager","move onAdClose");
                        // Close is not guarded by isCallBack, so the caller gets AD_CLOSE even
                        // after a final result was sent.
                        onMoveResult.result(Constant.AD_CLOSE, "关闭视频广告");
                        moveState = 0;
                    }

                    @Override
                    public void onVideoComplete() {
                        SmallLog.show("CsjAdManager","move onVideoComplete");
                        // 上传视频信息 - 调用加载接口
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"load",null);

                        // Completion sends nothing to the caller; the reward verdict comes from
                        // onRewardVerify, and moveState returns to 0 here.
                        moveState = 0;
                    }

                    @Override
                    public void onVideoError() {
                        SmallLog.show("CsjAdManager","move onVideoError");
                        // 上传视频信息 - 上传视频播放失败信息
                        StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"激励视频播放错误",bnAdEntity.getUploadParams());
                        if (!isCallBack){
                            onMoveResult.result(Constant.AD_ERROR, "视频播放错误");
                            isCallBack = true;
                        }
                        moveState = 0;
                    }

                    // 验证奖励
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        SmallLog.show("CsjAdManager","move onRewardVerify, " + rewardVerify + " " + rewardAmount + " " + rewardName);
                        // 上传视频信息 - 调用奖励接口
                        Map<String,String> map = new HashMap<>();
                        // verify is "1" or "0" and amount is the int as text, for example a reward
                        // of 10 becomes "10"; the map travels with the "reward" upload.
                        map.put("verify",rewardVerify ? "1" : "0");
                        map.put("namd",rewardName);
                        map.put("amount",rewardAmount+"");
                        StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"reward",map);

                        // A verified reward sends AD_ENCOURAGE and an unverified one AD_ERROR. If
                        // onSkippedVideo or onVideoError ran first, isCallBack is already set and
                        // this verdict is only uploaded, not sent.
                        if (!isCallBack){
                            if (rewardVerify) {
                                onMoveResult.result(Constant.AD_ENCOURAGE, "视频观看成功");
                            }else{
                                onMoveResult.result(Constant.AD_ERROR, "视频激励失败");
                            }
                            isCallBack = true;
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        SmallLog.show("CsjAdManager","move onSkippedVideo");
                        StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"跳过激励视频广告",bnAdEntity.getUploadParams());
                        if (!isCallBack){
                            onMoveResult.result(Constant.AD_ERROR, "跳过激励视频");
                            isCallBack = true;
                        }
                        moveState = 0;
                    }
                });
                // Download progress events are only logged; nothing is uploaded or sent to the
                // caller.
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        SmallLog.show("CsjAdManager","move onIdle");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        SmallLog.show("CsjAdManager","move onDownloadActive, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        SmallLog.show("CsjAdManager","move onDownloadPaused, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        SmallLog.show("CsjAdManager","move onDownloadFailed, " + totalBytes + "  " + currBytes + "  " + fileName + "  " + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        SmallLog.show("CsjAdManager","move onDownloadFinished, " + totalBytes + "  " + fileName + "  " + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        SmallLog.show("CsjAdManager","move onInstalled, " + fileName + "  " + appName);
                    }
                });
                // The video is shown on the context held by BnSmallManager; casting it to Activity
                // throws ClassCastException if that context is not an Activity.
                ad.showRewardVideoAd((Activity) BnSmallManager.getInstance().getContext());
            }

            @Override
            public void onRewardVideoCached() {
                // Caching is only logged; showing already started in onRewardVideoAdLoad without
                // waiting for it.
                SmallLog.show("CsjAdManager","move onRewardVideoCached");
            }
        });
    }

    // 用来判定视频是否已经加载完成
    private boolean isMoveLoadingFinish;
    // 用来定义移动视频的播放状况
    private int moveState = 0;

    /**
     * Checks the callback, the container, init and the ad unit id in that order, each failure
     * after the callback check being uploaded and reported as AD_ERROR. It then hands loading to
     * getSplashAd with a listener that maps its events to upload actions and Constant codes.
     */
    @Override
    public void showSplashAd(final BnAdEntity bnAdEntity, final ViewGroup container, final OnSplashResult onSplashResult) {
        SmallLog.show("CsjAdManager","start csj splash Ad");
        if (onSplashResult == null){
            return;
        }
        if (container == null){
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"加载开屏页错误，无展示页面",bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR,"加载开屏页错误，无展示页面");
            return;
        }
        if (!isInit || mTTAdNative == null ){
            SmallLog.show("CsjAdManager","don`t init csj");
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"广告未进行初始化或者初始化失败，无法展示",bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR,"广告未进行初始化或者初始化失败，无法展示");
            return;
        }

        String codeId = null;
        try {
            codeId = bnAdEntity.getAdObtainEntity().getAdunion_adid();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(codeId)){
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"获取广告位ID为空，请传入有效的广告位ID",bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR,"获取广告位ID为空，请传入有效的广告位ID");
            return;
        }
        // showTime becomes getSplashAd's load timeout in seconds, default 5; a value that fails to
        // parse keeps 5. Example: "3" gives a 3000 ms timeout.
        int showTime = 5;
        if (bnAdEntity.getParams() != null){
            if (bnAdEntity.getParams().containsKey("showTime")){
                try {
                    showTime = Integer.parseInt((String)bnAdEntity.getParams().get("showTime"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        getSplashAd(codeId, showTime, container, new OnSplashAdListener() {
            @Override
            public void onError(int i, String s) {
                SmallLog.show("CsjAdManager","splash onError, " + i + "  " + s);
                StatisticsSdk.getInstance().uploadAdError(i,s,bnAdEntity.getUploadParams());
                onSplashResult.result(Constant.AD_ERROR,BaseModel.getHttpErrorMsg(i,s));
            }

            @Override
            public void onTimeOut() {
                SmallLog.show("CsjAdManager","splash onTimeOut");
                StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC,"开屏广告超时",bnAdEntity.getUploadParams());
                onSplashResult.result(Constant.AD_ERROR,"开屏广告超时");
            }

            @Override
            public void onStart() {
                // onStart is only logged; nothing is uploaded or sent to the caller.
                SmallLog.show("CsjAdManager","splash onStart");

            }

            @Override
            public void onClick(View view, int type) {
                SmallLog.show("CsjAdManager","splash onClick");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"click",null);
                onSplashResult.result(Constant.AD_CLICK, "开屏页点击");
            }

            @Override
            public void onShow(View view, int type) {
                SmallLog.show("CsjAdManager","splash onShow");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"view",null);
                onSplashResult.result(Constant.AD_SHOW, "展示开屏页");
            }

            @Override
            public void onSkip() {
                SmallLog.show("CsjAdManager","splash onSkip");
                // Both skip and time-end upload "load" and send AD_CLOSE, so the caller sees
                // either as the end of the splash, told apart only by the message.
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"load",null);
                onSplashResult.result(Constant.AD_CLOSE, "跳过开屏页");
            }

            @Override
            public void onTimeEnd() {
                SmallLog.show("CsjAdManager","splash onTimeEnd");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(),"load",null);
                onSplashResult.result(Constant.AD_CLOSE, "开屏页关闭");
            }
        });
    }

    /**
     * Precondition: init has created mTTAdNative, which this method uses without checking it.
     * Results arrive only through onSplashAdListener; a null listener returns before anything is
     * loaded.
     */
    public void getSplashAd(String codeSplashId, int loadTimeout, final ViewGroup container, final OnSplashAdListener onSplashAdListener){
        if (onSplashAdListener == null){
            return;
        }
        AdSlot adSlot = null;
        try {
            adSlot = new AdSlot.Builder()
                    //广告位id
                    .setCodeId(codeSplashId)
                    //支持DeepLink跳转
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1800)
                    .build();
        }catch (Exception e){
            SmallLog.show("CsjAdManager"," create AdSlot error, " + e.getMessage());
            e.printStackTrace();
            // Failures found by this method rather than by the SDK are reported with code 0, which
            // showSplashAd passes on to the error upload and getHttpErrorMsg.
            onSplashAdListener.onError(0, "创建广告内部错误");
            return;
        }

        // onStart fires once the slot is built, before the load request. loadTimeout is in seconds
        // and the SDK call takes milliseconds, so it is multiplied by 1000: 5 becomes 5000.
        onSplashAdListener.onStart();

        //加载广告，loadTimeout 秒后未加载完成则超时
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                onSplashAdListener.onError(code,message);
            }

            @Override
            public void onTimeout() {
                onSplashAdListener.onTimeOut();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad is reported as an error with code 0 rather than passed on to
                // getSplashView.
                if (ad == null){
                    onSplashAdListener.onError(0,"广告不存在");
                    return;
                }
                try {
                    View view = ad.getSplashView();
                    // The splash view goes into the caller's container; if adding it throws, an
                    // error is reported and no interaction listener is set, so no show, click,
                    // skip or time-end event follows.
                    container.addView(view);
                }catch (Exception e){
                    e.printStackTrace();
                    SmallLog.show("CsjAdManager"," csj splash add view error, " + e.getMessage());
                    onSplashAdListener.onError(0, "广告页面创建失败");
                    return;
                }
                // Each SDK interaction event is forwarded one to one to the matching
                // OnSplashAdListener method, with view and type passed through.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        onSplashAdListener.onClick(view,type);
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        onSplashAdListener.onShow(view,type);
                    }
                    @Override
                    public void onAdSkip() {
                        onSplashAdListener.onSkip();
                    }
                    @Override
                    public void onAdTimeOver() {
                        onSplashAdListener.onTimeEnd();
                    }
                });
            }
        }, loadTimeout * 1000);
    }
}
