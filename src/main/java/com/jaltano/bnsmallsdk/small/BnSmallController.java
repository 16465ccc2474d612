/*
 * Connects a game's calls to the SDK's services: loading init data at start-up, ads, sharing,
 * vibration, cloud save data, server time, and leave and play-time statistics. Init data comes
 * from MainModel. When the request gives no data, a copy cached on external storage under an MD5
 * of the uid is used instead. Fresh data is set on BnSmallManager and written back to that cache,
 * then an optional update dialog runs before the caller hears the result. BnSmallManager supplies
 * the shared context, uid, secret and current InitEntity, and the context must be an Activity for
 * the dialogs to open.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BaseModel;
import com.jaltano.bnsmallsdk.SdkInfo;
import com.jaltano.bnsmallsdk.ad.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.share.BnShareCallBack;
import com.jaltano.bnsmallsdk.share.BnShareDialogFragment;
import com.jaltano.bnsmallsdk.share.BnShareSdk;
import com.jaltano.bnsmallsdk.share.OnShareLitsener;
import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.RC4;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.widget.OnDismissListener;
import com.jaltano.bnsmallsdk.widget.UpdateDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BnSmallController {

    /**
     * Only the synchronized accessors at the end of the class read or write this flag.
     */
    private volatile boolean isBackground = false;

    /**
     * Keeps the vibrator from the latest shake so stopShake can cancel it; it is null before any
     * shake and after a cancel.
     */
    private Vibrator vibrator;

    /**
     * Returns at once, without a request, when no callback is given. The caller gets CODE_ERROR
     * only when both the server and the cache give no data. Otherwise the caller gets the
     * request's own code and msg, so an error code can arrive even though cached data was loaded.
     * That result comes only after the update step finishes.
     */
    public void initData(final InitCallBack initCallBack) {
        if (initCallBack == null) {
            return;
        }
        new MainModel().init(new MainModel.InitCallBack() {
            @Override
            public void result(int code, String msg, InitEntity resultData) {
                SmallLog.show("BnSmallController", "init data result " + code + " " + msg);
                resultData = judgeInitData(resultData);
                if (resultData == null) {
                    SmallLog.show("BnSmallController", "resultData is null");
                    initCallBack.result(Constant.CODE_ERROR, "初始化失败，获取初始化数据错误");
                } else {
                    saveInitData(resultData);
                    // The caller's callback waits for this step: it runs at once, or when the
                    // update dialog is dismissed.
                    update(resultData, new OnUpdateListener() {
                        @Override
                        public void result() {
                            initCallBack.result(code, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 如果数据为空，去缓存取数据
     */
    public InitEntity judgeInitData(InitEntity resultData) {
        // Cached entries are saved with an empty time, so a fresh Unix time string is stamped on
        // them here; getLeaveTime then reads a parsable time from the entity.
        if (resultData == null) {
            InitEntity initCacheData = getInitCacheData();
            if (initCacheData == null) {
                return null;
            }
            initCacheData.setTime(TimeUtil.unixTimeString());
            return initCacheData;
        }
        return resultData;
    }

    /**
     * Reads the file written by saveInitDataToCache: the external path for NATIVE_USER_URI, named
     * by the MD5 of the current uid. Returns null when there is no context, path, uid, hash or
     * file content. It also returns null when reading or parsing throws, since every exception is
     * caught and logged.
     */
    private InitEntity getInitCacheData() {
        try {
            if (BnSmallManager.getInstance().getContext() != null) {
                String publicFilePath = FileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), SdkInfo.NATIVE_USER_URI);
                if (!TextUtils.isEmpty(publicFilePath)) {
                    String uid = BnSmallManager.getInstance().getUid();
                    // Checked before hashing because the file name is derived from the uid.
                    if (TextUtils.isEmpty(uid)) {
                        SmallLog.show("BnSmallController", "get init cache error, uid is null");
                        return null;
                    }
                    String fileName = HashUtils.md5(uid);
                    if (!TextUtils.isEmpty(fileName)) {
                        String json = FileUtils.getJsonFormFile(publicFilePath, fileName);
                        if (TextUtils.isEmpty(json)) {
                            return null;
                        }
                        return new Gson().fromJson(json, InitEntity.class);
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "get init cache data error " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The entity becomes the live one on BnSmallManager first; a failed cache write is swallowed
     * later and leaves it in place.
     */
    private void saveInitData(InitEntity resultData) {
        if (resultData != null) {
            BnSmallManager.getInstance().setInitEntity(resultData);
            saveInitDataToCache(resultData);
        }
    }

    /**
     * The entity is round-tripped through JSON to get a separate object, so the change below does
     * not touch the instance held by BnSmallManager. Any exception is caught and logged, so a
     * failed write never stops initData from going on.
     */
    private void saveInitDataToCache(InitEntity initData) {

        try {
            SmallLog.show("BnSmallController", "will save init data to native ");
            if (BnSmallManager.getInstance().getContext() != null) {
                String publicFilePath = FileUtils.getOutsideFilePath(BnSmallManager.getInstance().getContext(), SdkInfo.NATIVE_USER_URI);
                if (!TextUtils.isEmpty(publicFilePath)) {
                    String fileName = HashUtils.md5(BnSmallManager.getInstance().getUid());
                    SmallLog.show("BnSmallController", "will save init data to native " + fileName);
                    // The cache gets a copy without the time; the entity in use keeps it.
                    InitEntity cacheData = new Gson().fromJson(JsonUtils.toJson(initData), InitEntity.class);
                    cacheData.setTime("");

                    if (!TextUtils.isEmpty(fileName)) {
                        FileUtils.saveJsonToFile(publicFilePath, fileName, JsonUtils.toJson(cacheData));
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "save init cache data error " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * When the dialog is shown, the listener fires on dismissal and the method returns early. In
     * all other cases it falls through and calls the listener at once. Those cases are no update
     * info, a state other than "1", no context, a fragment already added, or an exception. This
     * way the caller is never left waiting for a dialog that was not shown.
     */
    private void update(InitEntity resultData, final OnUpdateListener listener) {
        if (listener == null) {
            return;
        }
        try {
            if (resultData != null && resultData.getUpdate() != null) {
                InitEntity.Update updateData = resultData.getUpdate();
                // Only state "1" shows the dialog; the update type, message and link are passed to
                // it as given.
                if ("1".equals(updateData.getState())) {
                    UpdateDialogFragment updateFrag = UpdateDialogFragment.newInstance();
                    if (!updateFrag.isAdded()) {
                        updateFrag.setData(updateData.getUpdate_type(), updateData.getMsg(), updateData.getLink());
                        updateFrag.setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void dismiss() {
                                listener.result();
                            }
                        });
                        if (BnSmallManager.getInstance().getContext() != null) {
                            // The context is cast to Activity to reach its fragment manager; if
                            // the cast fails, the catch below logs it and the listener is called
                            // directly.
                            updateFrag.show((((Activity) BnSmallManager.getInstance().getContext()).getFragmentManager()), "update");
                            return;
                        } else {
                            SmallLog.show("BnSmallController", "show update dialog error, context is null");
                        }
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "show update dialog error, " + e.getMessage());
            e.printStackTrace();
        }
        listener.result();
    }


    //用户从游戏离开的时间
    public long getLeaveTime() {
        // Subtracts the stored leave_time preference from the init entity's time. If that time is
        // missing or not numeric, it uses TimeUtil.unixTime instead. A missing or non-positive
        // stored value, or a difference at or below zero, gives 0. Example: leave_time 1000 with
        // entity time 1600 gives 600; entity time 900 gives 0.
        long leaveTime = 0;
        try {
            // Long.parseLong throws on both null and empty text, so an unset preference ends in
            // the catch and leaves 0.
            leaveTime = Long.parseLong(SharePreUtils.getString("leave_time"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (leaveTime <= 0) {
            return 0;
        }
        long time = 0;
        if (BnSmallManager.getInstance().getInitEntity() != null && !TextUtils.isEmpty(BnSmallManager.getInstance().getInitEntity().getTime())) {
            try {
                time = Long.parseLong(BnSmallManager.getInstance().getInitEntity().getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (time <= 0) {
            time = TimeUtil.unixTime();
        }
        SmallLog.show("BnSmallController", "new time " + time + " and leave time " + leaveTime);
        // The entity time comes from the init response or, for cached data, from judgeInitData, so
        // both sides are Unix-time values.
        long lt = time - leaveTime;
        if (lt <= 0) {
            return 0;
        }
        return lt;
    }

    //用户从游戏离开
    public void startLeaveTime() {
        // This class writes no leave_time preference itself; it only reads one in getLeaveTime.
        StatisticsSdk.getInstance().leaveStart();
    }

    //用户从游戏回来
    public void endLeaveTime() {
        StatisticsSdk.getInstance().leaveEnd();
    }

    /**
     * The server's ad parameters are attached to the same entity with setObtainData before it goes
     * to BnAdSDK. A failure is reported twice: as an ad error upload to StatisticsSdk and as
     * AD_ERROR on the callback.
     */
    public void showAd(final BnAdEntity bnAdEntity, final BnShowAdCallBack bnShowAdCallBack) {
        //先请求服务器广告参数
        new MainModel().showAd(bnAdEntity.getAdpos_id(), new MainModel.ShowAdCallBack() {
            @Override
            public void result(int code, String msg, AdObtainEntity resultData) {
                if (code == Constant.CODE_SUCCESS) {
                    // A success code with an empty body counts as a failure; the upload and the
                    // callback happen here only when a callback was given.
                    if (resultData == null) {
                        SmallLog.show("BnSmallController", "get ad data is null");
                        if (bnShowAdCallBack != null) {
                            //SAVE LOG
                            StatisticsSdk.getInstance().uploadAdError(Constant.BNQD_UPLOAD_ERROR_HTTP, "获取服务器数据为空", bnAdEntity.getUploadParams());
                            bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, "获取广告失败");
                        }
                    } else {
                        SmallLog.show("BnSmallController", "request ad data success");
                        bnAdEntity.setObtainData(resultData);
                        BnAdSDK.getInstance().showAd(bnAdEntity, bnShowAdCallBack);
                    }
                } else {
                    //SAVE LOG
                    int errorCode = code;
                    // -1 is replaced only for the upload; the callback's message is still built
                    // from the raw code by BaseModel.getHttpErrorMsg.
                    if (code == -1) {
                        errorCode = Constant.BNQD_UPLOAD_ERROR_HTTP;
                    }
                    StatisticsSdk.getInstance().uploadAdError(errorCode, msg, bnAdEntity.getUploadParams());
                    bnShowAdCallBack.result(bnAdEntity, Constant.AD_ERROR, BaseModel.getHttpErrorMsg(code, "获取广告失败，" + msg));
                }
            }
        });
    }


    /**
     * Builds the share targets from the init entity. Both WeChat entries (types 0 and 1) are added
     * when a WeChat app id is set, and both QQ entries (types 2 and 3) when a QQ app id is set.
     * The list therefore holds 0, 2 or 4 items in that order. With no init entity or an empty
     * list, no dialog opens. The callback then gets a null app id, CODE_ERROR in the type position
     * and shareType in the result position. Calls on one controller are serialized while the
     * dialog is built and handed over.
     */
    public synchronized void share(final String shareType, final BnShareCallBack bnShareCallBack) {
        if (BnSmallManager.getInstance().getInitEntity() == null) {
            SmallLog.show("BnSmallController", "will open share view error, the initdata is null ");
            bnShareCallBack.result(null, Constant.CODE_ERROR, shareType, "分享失败，获取分享信息失败");
            return;
        }

        final InitEntity initEntity = BnSmallManager.getInstance().getInitEntity();
        List<ShareViewEntity> list = new ArrayList<>();
        if (!TextUtils.isEmpty(initEntity.getWxshare_appid())) {
            ShareViewEntity view1 = new ShareViewEntity();
            view1.name = "微信";
            view1.type = 0;
            list.add(view1);

            ShareViewEntity view2 = new ShareViewEntity();
            view2.name = "微信朋友圈";
            view2.type = 1;
            list.add(view2);
        }
        if (!TextUtils.isEmpty(initEntity.getQqshare_appid())) {

            ShareViewEntity view3 = new ShareViewEntity();
            view3.name = "QQ";
            view3.type = 2;
            list.add(view3);

            ShareViewEntity view4 = new ShareViewEntity();
            view4.name = "QQZone";
            view4.type = 3;
            list.add(view4);
        }

        if (list.size() <= 0) {
            SmallLog.show("BnSmallController", "will open share view error, the share list size is 0 ");
            bnShareCallBack.result(null, Constant.CODE_ERROR, shareType, "分享失败，获取分享信息失败");
            return;
        }
        SmallLog.show("BnSmallController", "will open share view");
        try {
            // A context that is not an Activity throws here and is reported through the catch as a
            // share page error.
            FragmentManager fragmentManager = ((Activity) BnSmallManager.getInstance().getContext()).getFragmentManager();
            BnShareDialogFragment newFragment = new BnShareDialogFragment();
            newFragment.setData(shareType, list);
            newFragment.setOnShareLitsener(new OnShareLitsener() {
                @Override
                public void result(String appId, int type, String shareResult, String msg) {
                    // Results from the dialog are passed through to the caller unchanged.
                    bnShareCallBack.result(appId, type, shareResult, msg);
                }
            });
            newFragment.show(fragmentManager, "share");
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "will open share view error " + e.getMessage());
            e.printStackTrace();
            bnShareCallBack.result(null, Constant.CODE_ERROR, shareType, "分享页面出错，请稍后重试。");
        }
    }

    /**
     * A time of -1 means the default of 60 milliseconds. On Android O and later, the strength "1",
     * "2" or "3" selects VIBRATE_WEAK, VIBRATE_JUST or VIBRATE_STRONG. Any other value keeps -1,
     * which is VibrationEffect.DEFAULT_AMPLITUDE. Older versions ignore the strength and use only
     * the duration.
     */
    public void shake(int time, String height) {
        if (time == -1) {
            time = 60;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int power = -1;
                if ("1".equals(height)) {
                    power = Constant.VIBRATE_WEAK;
                } else if ("2".equals(height)) {
                    power = Constant.VIBRATE_JUST;
                } else if ("3".equals(height)) {
                    power = Constant.VIBRATE_STRONG;
                }
                // createOneShot rejects a non-positive duration or an amplitude that is neither -1
                // nor within 1 to 255; such errors land in the catch and are only logged.
                VibrationEffect effect = VibrationEffect.createOneShot(time, power);
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(effect);
            } else {
                vibrator = (Vibrator) BnSmallManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(time);
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "shake error, " + e.getMessage());
            e.printStackTrace();
        }
    }

    //停止震动
    public void stopShake() {
        try {
            // The field is cleared after cancelling, so repeated calls do nothing until the next
            // shake.
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadGame(HashMap<String, Object> map) {
        StatisticsSdk.getInstance().uploadGame(map);
    }

    /**
     * The data string goes to MainModel as given; a callback is required, since it is invoked
     * directly with the resulting code and message.
     */
    public void saveGameData(String data, final SaveDataCallBack saveDataCallBack) {
        new MainModel().saveDataTosService(data, new MainModel.SaveCallBack() {
            @Override
            public void result(int code, String msg) {
                saveDataCallBack.result(code, msg);
            }
        });
    }

    /**
     * The stored string from MainModel comes back as the third argument, with the request's code
     * and message.
     */
    public void getGameData(final GetDataCallBack getDataCallBack) {
        new MainModel().getDataFromService(new MainModel.PutCallBack() {
            @Override
            public void result(int code, String msg, String putData) {
                getDataCallBack.result(code, msg, putData);
            }
        });
    }

    /**
     * Leaving for the home screen stops vibration and ends the play-time timer; backAppFromHome
     * starts that timer again.
     */
    public void goAppToHome() {
        stopShake();
        StatisticsSdk.getInstance().durEnd();
    }

    public void backAppFromHome() {
        StatisticsSdk.getInstance().durStart();
    }

    /**
     * On success, the server time arrives Base64-encoded and RC4-encrypted with the secret from
     * BnSmallManager. It is decoded and decrypted, then passed on as text. An empty field, a
     * decode or decryption exception, or an empty result still reports the success code, but with
     * null data. Callers must therefore check the data and not only the code.
     */
    public void getServiceTime(final GetServiceTimeCallBack getServiceTimeCallBack) {
        new MainModel().getServiceTime(new MainModel.GetServiceCaallBack() {
            @Override
            public void result(int code, String msg, ServiceTimeEntity serviceTime) {
                SmallLog.show("BnSmallController", "getServiceTime result " + code + " " + msg);
                if (code == Constant.CODE_SUCCESS) {
                    if (!TextUtils.isEmpty(serviceTime.getService_time())) {
                        String serviceTimeData = serviceTime.getService_time();
                        try {
                            String timeStr = RC4.decry_RC4(Base64.decode(serviceTimeData, Base64.DEFAULT), BnSmallManager.getInstance().getSecret());
                            if (!TextUtils.isEmpty(timeStr)) {
                                getServiceTimeCallBack.result(code, msg, timeStr);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    getServiceTimeCallBack.result(code, msg, null);
                } else {
                    getServiceTimeCallBack.result(code, msg, null);
                }
            }
        });
    }

    /**
     * Runs the same teardown as onDestroy, then also tells BnStatisticsAdSDK that the game exited,
     * using the shared context.
     */
    public void exit() {
        stopShake();
        endLeaveTime();
        StatisticsSdk.getInstance().durEnd();
        BnStatisticsAdSDK.getInstance().exitGame(BnSmallManager.getInstance().getContext());
    }

    public void onDestroy() {
        stopShake();
        endLeaveTime();
        StatisticsSdk.getInstance().durEnd();
    }

    public void toWxsendMessage() {
        BnShareSdk.getInstance().toWxsendMessage();
    }

    public void backWxsendMessage() {
        BnShareSdk.getInstance().backWxsendMessage();
    }

    /**
     * The code and msg are those of the init request, or CODE_ERROR when neither the server nor
     * the cache gave data.
     */
    public interface InitCallBack {
        void result(int code, String msg);
    }

    public interface SaveDataCallBack {
        void result(int code, String msg);
    }

    public interface GetDataCallBack {
        void result(int code, String msg, String data);
    }

    /**
     * The data is the decrypted server time as text, or null on any failure.
     */
    public interface GetServiceTimeCallBack {
        void result(int code, String msg, String data);
    }

    /**
     * The field is also volatile, so writes made through the setter are visible to readers on any
     * thread.
     */
    public synchronized boolean isBackground() {
        return isBackground;
    }

    public synchronized void setBackground(boolean background) {
        isBackground = background;
    }
}
