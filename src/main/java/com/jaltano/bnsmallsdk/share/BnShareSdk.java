/*
 * Shares to WeChat friends (type 0), Moments (type 1), QQ (type 2) or QZone (type 3). init creates
 * the WeChat and QQ API objects from app ids in the init data. share logs the request, checks that
 * the target is ready, fetches the title, description and link from the server and dispatches by
 * type. A QQ share ends through its IUiListener, which onActivityResult feeds. A WeChat share
 * stays pending in the wx fields until toWxsendMessage and then backWxsendMessage mark the
 * player's return, and it is then reported as a success.
 */
package com.jaltano.bnsmallsdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享：0微信 1朋友圈 2QQ 3QQ空间。分享文案从服务器获取；微信分享在从微信返回时结束
 */
public class BnShareSdk {

    private static BnShareSdk bnShareSdk;
    /**
     * Null when init data has no WeChat app id; share then fails types 0 and 1.
     */
    private IWXAPI wxApi;
    /**
     * Null when there is no QQ app id; share then fails types 2 and 3.
     */
    private Tencent tencent;

    // 等待从微信返回的分享
    private OnShareLitsener wxListener;
    private String wxType;
    private String wxExtra;
    /**
     * Turned true by toWxsendMessage; backWxsendMessage finishes the share only when it is true.
     */
    private boolean isBackFromWx = false;
    /**
     * Held while a QQ share is running, so onActivityResult can route the result; every outcome
     * clears it.
     */
    private IUiListener qqListener;

    public static BnShareSdk getInstance() {
        if (bnShareSdk == null) {
            synchronized (BnShareSdk.class) {
                if (bnShareSdk == null) {
                    bnShareSdk = new BnShareSdk();
                }
            }
        }
        return bnShareSdk;
    }

    public void init() {
        InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        Context context = BnSmallManager.getInstance().getContext();
        // Without init data or a context, both APIs stay null and every share fails its checks.
        if (initEntity == null || context == null) {
            return;
        }
        if (!TextUtils.isEmpty(initEntity.getWxshare_appid())) {
            wxApi = WXAPIFactory.createWXAPI(context, initEntity.getWxshare_appid(), false);
            wxApi.registerApp(initEntity.getWxshare_appid());
        }
        if (!TextUtils.isEmpty(initEntity.getQqshare_appid())) {
            tencent = Tencent.createInstance(initEntity.getQqshare_appid(), context.getApplicationContext());
        }
    }

    public void share(final Activity activity, final int type, final String extra, final OnShareLitsener listener) {
        final String shareType = String.valueOf(type);
        // The request is logged before any check, so failed attempts are counted too.
        upload(Constant.UPLOAD_SHAREREQ, shareType, extra);
        // Types 0 and 1 need WeChat installed, and types above 1 need QQ set up; a failure is
        // reported at once, without a server call.
        if (type <= 1 && (wxApi == null || !wxApi.isWXAppInstalled())) {
            listener.result(shareType, Constant.CODE_ERROR, extra, "分享失败，未安装微信");
            return;
        }
        if (type > 1 && tencent == null) {
            listener.result(shareType, Constant.CODE_ERROR, extra, "分享失败，QQ分享未初始化");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constant.TYPE, shareType);
        // Only the type is sent; the response data must be a JSON object.
        MainModel.post(Constant.URL_SHARE, params, new MainModel.HttpCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                JSONObject info = null;
                try {
                    // A non-success code, or data that is not valid JSON, leaves info null and
                    // gives one failure result.
                    info = code == Constant.CODE_SUCCESS ? new JSONObject(data) : null;
                } catch (Exception e) {
                    SmallLog.show("BnShareSdk", "share info error " + e.getMessage());
                }
                if (info == null) {
                    listener.result(shareType, Constant.CODE_ERROR, extra, "分享失败，获取分享信息失败");
                } else if (type <= 1) {
                    shareToWx(type, info, extra, listener);
                } else {
                    shareToQQ(activity, type, info, extra, listener);
                }
            }
        });
    }

    private void shareToWx(int type, JSONObject info, String extra, OnShareLitsener listener) {
        WXWebpageObject webpage = new WXWebpageObject();
        // optString gives "" for missing keys, so the share goes out with empty fields instead of
        // failing.
        webpage.webpageUrl = info.optString("link");
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = info.optString("title");
        message.description = info.optString("desc");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction tag distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Type 0 goes to a chat session; any other type reaching here goes to the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (!wxApi.sendReq(req)) {
            listener.result(String.valueOf(type), 0, extra, "分享失败，无法打开微信");
            return;
        }
        // The wx fields are saved only after sendReq succeeds, so a later return from WeChat
        // finishes only this share.
        wxListener = listener;
        wxType = String.valueOf(type);
        wxExtra = extra;
        isBackFromWx = false;
        // Tells WxShareHelper that a WeChat share is under way.
        WxShareHelper.getInstance().setIsToWx(true);
    }

    private void shareToQQ(Activity activity, final int type, JSONObject info, final String extra, final OnShareLitsener listener) {
        final String shareType = String.valueOf(type);
        Bundle bundle = new Bundle();
        bundle.putString(Tencent.KEY_TITLE, info.optString("title"));
        bundle.putString(Tencent.KEY_SUMMARY, info.optString("desc"));
        bundle.putString(Tencent.KEY_TARGET_URL, info.optString("link"));
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                qqListener = null;
                upload(Constant.UPLOAD_SHARESUCC, shareType, extra);
                listener.result(shareType, Constant.CODE_SUCCESS, extra, "分享成功");
            }

            @Override
            public void onError(UiError error) {
                qqListener = null;
                listener.result(shareType, Constant.CODE_ERROR, extra, "分享失败，" + error.errorMessage);
            }

            @Override
            public void onCancel() {
                qqListener = null;
                listener.result(shareType, Constant.CODE_ERROR, extra, "取消分享");
            }
        };
        // Type 2 shares to QQ; type 3 goes to QZone.
        if (type == 2) {
            tencent.shareToQQ(activity, bundle, qqListener);
        } else {
            tencent.shareToQzone(activity, bundle, qqListener);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (qqListener != null) {
            // Passes the result to the QQ SDK, which calls back qqListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * 已离开游戏进入微信
     */
    public void toWxsendMessage() {
        // Marks that the player went to WeChat, but only while a WeChat share is pending.
        if (wxListener != null) {
            isBackFromWx = true;
        }
    }

    /**
     * 从微信返回：结束等待中的微信分享
     */
    public void backWxsendMessage() {
        // Needs both a pending share and the left-the-game mark; this blocks a success report for
        // a share that never reached WeChat.
        if (wxListener == null || !isBackFromWx) {
            return;
        }
        // Clears the pending state before calling back, so a callback that starts a new share is
        // not wiped out.
        OnShareLitsener listener = wxListener;
        wxListener = null;
        isBackFromWx = false;
        WxShareHelper.getInstance().setIsToWx(false);
        // WeChat gives no result here, so the player's return is logged and reported as a success.
        upload(Constant.UPLOAD_SHARESUCC, wxType, wxExtra);
        listener.result(wxType, Constant.CODE_SUCCESS, wxExtra, "分享成功");
    }

    private void upload(String event, String type, String extra) {
        // One game-event record holds the event name, the share type and the caller's extra.
        HashMap<String, Object> record = new HashMap<>();
        record.put(Constant.UPLOAD_EVENT, event);
        record.put("share_type", type);
        record.put(Constant.UPLOAD_EXTRA, extra);
        StatisticsSdk.getInstance().uploadGame(record);
    }
}
