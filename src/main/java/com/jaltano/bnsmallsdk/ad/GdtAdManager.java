/*
 * Shows GDT ads of three kinds: rewarded video, banner and splash. Each entry resolves the union
 * ad-slot id from the request, reports a logic error through StatisticsSdk and the callback when
 * it is empty, then builds the SDK object with a listener. The listener maps SDK events onto the
 * Constant AD_* codes and logs view, click, load or reward events with the request's upload
 * params. The video and banner paths need the context held by BnSmallManager to be an Activity.
 */
package com.jaltano.bnsmallsdk.ad;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jaltano.bnsmallsdk.BaseModel;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.qq.e.ads.AdError;
import com.qq.e.ads.RewardVideoAD;
import com.qq.e.ads.SplashAD;
import com.qq.e.ads.UnifiedBannerView;

import java.util.HashMap;
import java.util.Map;

/**
 * 广点通广告：视频、banner（展示在BnBannerDialogFragment中）、开屏，结果码与穿山甲相同
 */
public class GdtAdManager extends BaseAdManager {

    /**
     * The same message is sent to statistics and to the caller for each kind of ad.
     */
    private static final String NO_CODE_ID = "获取广告位ID为空，请传入有效的广告位ID";

    /**
     * Kept in a field because the load listener must reach the same object to show it once loading
     * ends.
     */
    private RewardVideoAD rewardVideoAD;

    @Override
    public void init(Context context) {
        SmallLog.show("GdtAdManager", "gdt needs no init");
    }

    private String getCodeId(BnAdEntity bnAdEntity) {
        try {
            // A null request or missing server data throws here, and that counts as having no id.
            return bnAdEntity.getAdObtainEntity().getAdunion_adid();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Forwards the SDK's own error code and message, not a code of this class.
     */
    private void uploadError(BnAdEntity bnAdEntity, AdError error) {
        StatisticsSdk.getInstance().uploadAdError(error.getErrorCode(), error.getErrorMsg(), bnAdEntity.getUploadParams());
    }

    @Override
    public void showMoveAd(final BnAdEntity bnAdEntity, final OnMoveResult onMoveResult) {
        String codeId = getCodeId(bnAdEntity);
        if (TextUtils.isEmpty(codeId)) {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, NO_CODE_ID, bnAdEntity.getUploadParams());
            onMoveResult.result(Constant.AD_ERROR, NO_CODE_ID);
            return;
        }
        // The listener's event order drives the result codes: load leads to show, then show,
        // click, reward and close results.
        rewardVideoAD = new RewardVideoAD(BnSmallManager.getInstance().getContext(), codeId, new RewardVideoAD.Listener() {
            @Override
            public void onADLoad() {
                // Shows the video as soon as it loads; a context that is not an Activity throws
                // ClassCastException here.
                rewardVideoAD.showAD((Activity) BnSmallManager.getInstance().getContext());
            }

            @Override
            public void onADShow() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onMoveResult.result(Constant.AD_SHOW, "展示激励视频");
            }

            @Override
            public void onADClick() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onMoveResult.result(Constant.AD_CLICK, "点击视频广告");
            }

            @Override
            public void onVideoComplete() {
                // The finished video is logged as a load event, and the caller gets no result for
                // it.
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
            }

            @Override
            public void onReward() {
                // Reward events carry verify=1 as an extra field in the upload.
                Map<String, String> map = new HashMap<>();
                map.put("verify", "1");
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "reward", map);
                onMoveResult.result(Constant.AD_ENCOURAGE, "视频观看成功");
            }

            @Override
            public void onADClose() {
                onMoveResult.result(Constant.AD_CLOSE, "关闭视频广告");
            }

            @Override
            public void onError(AdError error) {
                uploadError(bnAdEntity, error);
                // BaseModel turns the SDK code and message into the text passed to the caller.
                onMoveResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(error.getErrorCode(), error.getErrorMsg()));
            }
        });
        rewardVideoAD.loadAD();
    }

    @Override
    public void showBannerAd(final BnAdEntity bnAdEntity, final OnBannerAdResult onBannerAdResult) {
        String codeId = getCodeId(bnAdEntity);
        if (TextUtils.isEmpty(codeId)) {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, NO_CODE_ID, bnAdEntity.getUploadParams());
            onBannerAdResult.result(Constant.AD_ERROR, NO_CODE_ID);
            return;
        }
        // The banner is hosted in a dialog, so an Activity is needed for its FragmentManager.
        Activity activity = (Activity) BnSmallManager.getInstance().getContext();
        final BnBannerDialogFragment dialog = new BnBannerDialogFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        dialog.show(fragmentManager, "bn_banner");
        // Runs the pending show transaction at once, so the dialog fragment is attached before its
        // content view is used below.
        fragmentManager.executePendingTransactions();
        UnifiedBannerView bannerView = new UnifiedBannerView(activity, codeId, new UnifiedBannerView.Listener() {
            @Override
            public void onADReceive() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
            }

            @Override
            public void onNoAD(AdError error) {
                uploadError(bnAdEntity, error);
                // Failures close the empty dialog before the caller is told.
                dialog.dismissAllowingStateLoss();
                onBannerAdResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADExposure() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onBannerAdResult.result(Constant.AD_SHOW, "Banner广告展示");
            }

            @Override
            public void onADClicked() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onBannerAdResult.result(Constant.AD_CLICK, "点击banner");
            }

            @Override
            public void onADClosed() {
                dialog.dismissAllowingStateLoss();
                onBannerAdResult.result(Constant.AD_CLOSE, "Banner关闭");
            }
        });
        // The banner view is placed in the dialog before loading starts, so it has a parent when
        // the ad arrives.
        dialog.getContentView().addView(bannerView);
        bannerView.loadAD();
    }

    @Override
    public void showSplashAd(final BnAdEntity bnAdEntity, ViewGroup container, final OnSplashResult onSplashResult) {
        // With no callback there is no way to report, so nothing is done at all.
        if (onSplashResult == null) {
            return;
        }
        // The splash needs a host view; without one, an error is logged and returned.
        if (container == null) {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, "加载开屏页错误，无展示页面", bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR, "加载开屏页错误，无展示页面");
            return;
        }
        String codeId = getCodeId(bnAdEntity);
        if (TextUtils.isEmpty(codeId)) {
            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_LOGIC, NO_CODE_ID, bnAdEntity.getUploadParams());
            onSplashResult.result(Constant.AD_ERROR, NO_CODE_ID);
            return;
        }
        new SplashAD(container.getContext(), codeId, new SplashAD.Listener() {
            @Override
            public void onADPresent() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "view", null);
                onSplashResult.result(Constant.AD_SHOW, "展示开屏页");
            }

            @Override
            public void onADClicked() {
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "click", null);
                onSplashResult.result(Constant.AD_CLICK, "开屏页点击");
            }

            @Override
            public void onADDismissed() {
                // Dismissal is logged as a load event, just before close is reported.
                StatisticsSdk.getInstance().uploadAd(bnAdEntity.getUploadParams(), "load", null);
                onSplashResult.result(Constant.AD_CLOSE, "开屏页关闭");
            }

            @Override
            public void onNoAD(AdError error) {
                uploadError(bnAdEntity, error);
                onSplashResult.result(Constant.AD_ERROR, BaseModel.getHttpErrorMsg(error.getErrorCode(), error.getErrorMsg()));
            }
        }).fetchAndShowIn(container);
    }
}
