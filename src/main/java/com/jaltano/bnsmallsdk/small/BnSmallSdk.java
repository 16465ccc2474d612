/*
 * Acts as the single entry point a game calls to start the SDK, show ads, share, vibrate, keep
 * game data and read server time, and it passes Activity lifecycle events on to the channel
 * adapter. startSdk runs one-time setup of the utilities, the manifest-backed manager and a
 * BnSmallController, and either init or onCreate can reach it first. init then asks the controller
 * for server data, and when that answers it starts the ad, share and statistics sub-SDKs. The
 * smallState field gates showAd, share and the background handling in onResume and onStop. Callers
 * get a code from Constant plus a JSONObject holding msg and fields specific to each call.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.DeviceUtils;
import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.basecompose.utils.SharePreUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.ad.BnAdEntity;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnShowAdCallBack;
import com.jaltano.bnsmallsdk.ad.statistics.BnStatisticsAdSDK;
import com.jaltano.bnsmallsdk.channel.BnChannelAdapter;
import com.jaltano.bnsmallsdk.channel.BnChannelSdkManager;
import com.jaltano.bnsmallsdk.share.BnShareCallBack;
import com.jaltano.bnsmallsdk.share.BnShareSdk;
import com.jaltano.bnsmallsdk.share.WxShareHelper;
import com.jaltano.bnsmallsdk.statistics.StatisticsSdk;
import com.jaltano.bnsmallsdk.utils.BnQueueFileManager;
import com.jaltano.bnsmallsdk.utils.BuglyUtils;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.PermissionManager;
import com.jaltano.bnsmallsdk.utils.SdkUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;
import com.jaltano.bnsmallsdk.utils.ToastUtils;
import com.jaltano.sdk.QDCallBack;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both the call interface and its Lifecycle sub-interface, so one instance receives
 * both the game's calls and its Activity callbacks.
 */
public class BnSmallSdk implements SmallSdk, SmallSdk.Lifecycle
{
    // 初始化流程是否已结束（0：未结束）
    private int smallState = 0;

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static BnSmallSdk bnSmallSdk;

    /**
     * Created once in startSdk and null until then, so the methods that use it without a null
     * check depend on init or onCreate having run first.
     */
    private BnSmallController mBnSmallController;

    // 控制所有SDK的开关
    private boolean allSdkSwitch = true;


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static BnSmallSdk getInstance() {
        if (bnSmallSdk == null) {
            synchronized (BnSmallSdk.class) {
                if (bnSmallSdk == null) {
                    bnSmallSdk = new BnSmallSdk();
                }
            }
        }
        return bnSmallSdk;
    }


    /**
     * Lets startSdk run its setup once, even though both init and onCreate call it.
     */
    private volatile boolean isStart = false;

    /**
     * Synchronized, so concurrent first calls run one after the other. initTemplate must come
     * first, because BnSmallManager reads the manifest and preferences through the utilities it
     * sets up. The controller is created last.
     */
    private synchronized void startSdk(Context context){
        if (!isStart){
            SmallLog.show("BnSmallSdk", "start sdk");
            // 初始化模板
            initTemplate(context);
            // 获取Manifest初始化数据
            boolean smallBean = BnSmallManager.getInstance().setDataFromManifest();
            // A failed manifest read is only logged; setup continues and is not retried later.
            if (!smallBean){
                SmallLog.show("BnSmallSdk", "get manifest data error ");
            }
            BnSmallManager.getInstance().init(context);
            BuglyUtils.setUid();
            BnQueueFileManager.getInstance().init();
            mBnSmallController = new BnSmallController();
            // Set only after every step above has returned; if a step throws, isStart stays false
            // and the next call runs the setup again.
            isStart = true;
        }
    }

    @Override
    public void init(final Context context, final HashMap<String, Object> gameParams, final ICallBack back) {
        SmallLog.show("BnSmallSdk", "sdk init");
        // Resets the gate so that showAd and share refuse calls until this init answers, including
        // when init is called a second time.
        smallState = 0;
        startSdk(context);
        // Game parameters are stored before the checks below, so they are kept even when init
        // stops early.
        BnSmallManager.getInstance().setGameParams(gameParams);
        // Read again on every init. When it is false, showAd and share answer with an error and
        // shake returns without doing anything.
        allSdkSwitch = SdkUtils.getAllSwitch();
        if (!allSdkSwitch) {
            // The failure path still sets smallState to 1 through getInitErrorFromOther, but no
            // server data is fetched and no sub-SDK is started.
            getInitErrorFromOther(back, "当前禁用所有功能");
            return;
        }
        // The AppId comes from the manifest data that startSdk loaded.
        if (TextUtils.isEmpty(BnSmallManager.getInstance().getAppId())){
            getInitErrorFromOther(back, "AppId为空，请检查所有参数");
            return;
        }
        initData(back);
    }


    /**
     * 初始化模板
     * @param context
     */
    private void initTemplate(Context context){
        // 初始化Toast组件
        ToastUtils.init(context.getApplicationContext());
        // 初始化设备信息工具
        DeviceInfoManager.init(context);
        // 初始化配置文件读取工具
        ManifestUtils.init(context);
        // 初始化SharePreUtils
        SharePreUtils.init(context.getApplicationContext());
        // 初始化bugly
        BuglyUtils.init(context.getApplicationContext());
        // 初始化渠道SDK
        BnChannelSdkManager.getInstance().init();
    }


    /**
     * 初始化失败回调
     * @param back
     * @param error
     */
    private void getInitErrorFromOther(ICallBack back, String error) {
        SmallLog.show("BnSmallSdk", "init other error " + error);
        // With a null callback nothing is reported and smallState stays 0.
        if (back != null) {
            smallState = 1;
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject();
                jsonObj.put(Constant.MSG, error);
                back.result(Constant.CODE_ERROR, jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
                // If building the JSON fails, the caller still gets the error code, with a null
                // payload.
                back.result(Constant.CODE_ERROR, null);
            }
        }
    }

    /**
     * 初始化数据
     * @param callBack
     */
    private void initData(final ICallBack callBack) {
        // The controller answers asynchronously, and all of the remaining init work runs inside
        // its callback.
        mBnSmallController.initData(new BnSmallController.InitCallBack() {
            @Override
            public void result(int code, String msg) {
                // Set for both outcomes, so after a failed fetch showAd and share are allowed.
                smallState = 1;
                StatisticsSdk.getInstance().init(TimeUtil.unixTime());
                // The sub-SDKs start whatever the code is, and only after statistics has been
                // given the current unix time.
                initSDK();
                if (code == Constant.CODE_SUCCESS){
                    SmallLog.show("BnSmallSdk", "get init data success");
                    // On success the caller is answered only once the channel adapter has finished
                    // its own init. The channelCode and data it returns are not used.
                    BnChannelAdapter.getInstance().init(new QDCallBack(){
                        @Override
                        public void cannelResult(int channelCode, JSONObject data) {
                            JSONObject object = null;
                            String message = msg;
                            try {
                                object = new JSONObject();
                                object.put(Constant.MSG, message);
                                // The leave time is turned into a string by concatenating it with
                                // an empty string.
                                object.put("offline_time", "" + mBnSmallController.getLeaveTime());
                                object.put(Constant.UID, BnSmallManager.getInstance().getUid());
                                object.put("is_pad", BnSmallManager.getInstance().getIsPad());
                                object.put(Constant.APP_ID, BnSmallManager.getInstance().getAppId());
                            } catch (Exception e){
                                SmallLog.show("BnSmallSdk", "setting init result jsonObj error " + e.getMessage());
                                e.printStackTrace();
                            }
                            // If a put throws, object holds only the fields added before it. The
                            // caller still gets the original code.
                            callBack.result(code, object);
                        }
                    });
                } else {
                    SmallLog.show("BnSmallSdk", "get init data error " + code);
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject();
                        jsonObj.put(Constant.MSG, msg);
                    } catch (Exception e){
                        SmallLog.show("BnSmallSdk", "setting init result jsonObj error " + e.getMessage());
                        e.printStackTrace();
                    }
                    // jsonObj holds msg, or is empty if the put failed.
                    callBack.result(code, jsonObj);
                }
                // Runs right after the branch and does not wait for the channel adapter's
                // callback.
                mBnSmallController.startLeaveTime();
            }
        });
    }


    /**
     * 初始化各个子SDK
     */
    private void initSDK() {
        BnAdSDK.getInstance().init();
        BnShareSdk.getInstance().init();
        // Uses the context that BnSmallManager stored during startSdk, not one passed in here.
        BnStatisticsAdSDK.getInstance().init(BnSmallManager.getInstance().getContext());
    }

    /**
     * 手动申请权限功能
     * @param activity
     * @param versions 需申请的权限组
     * @param back 申请权限后回调
     */
    @Override
    public void onRequestRunPermission(Activity activity, List<String> versions, ICallBack back) {
        SmallLog.show("BnSmallSdk", "sdk onRequestRunPermission");
        // Request and result handling both live in PermissionManager, and onResume and
        // onRequestPermissionsResult feed it the returns.
        PermissionManager.getInstance().onRequestRunPermission(activity, versions, back);
    }

    /**
     * 显示广告
     * @param adpos_id
     * @param mParams
     * @param callBack
     */
    @Override
    public void showAd(String adpos_id, HashMap<String, Object> mParams, final ICallBack callBack) {
        // Checked before the init gate. With the switch off, the caller gets a null payload
        // instead of the msg/ad_type/ad_id object.
        if (!allSdkSwitch) {
            SmallLog.show("BnSmallSdk", "show AD error, do not open switch");
            callBack.result(Constant.CODE_ERROR, null);
            return;
        }
        SmallLog.show("BnSmallSdk", "sdk showAd");
        if (smallState == 0) {
            SmallLog.show("BnSmallSdk", "show AD error, no init ");
            getErrorResutFromShowAd("未初始化，请先进行初始化", callBack);
            return;
        }
        if (TextUtils.isEmpty(adpos_id)){
            SmallLog.show("BnSmallSdk", "show AD error, adpos_id is null");
            getErrorResutFromShowAd("广告ID不能为空", callBack);
            return;
        }
        // Wraps the position id and the game's parameters for the controller.
        BnAdEntity bnAdEntity = new BnAdEntity(adpos_id, mParams);
        mBnSmallController.showAd(bnAdEntity, new BnShowAdCallBack() {
            @Override
            public void result(BnAdEntity adEntity, int code, String msg) {
                // With a null callback the ad result is dropped.
                if (callBack != null) {
                    getSuccessResutFromShowAd(adEntity, code, msg, callBack);
                }
            }
        });
    }


    /**
     * 显示广告失败回调
     * @param msg
     * @param callBack
     */
    private void getErrorResutFromShowAd(String msg, ICallBack callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Constant.MSG, msg);
            // With org.json, putting null removes the key, so the object sent here holds only msg.
            jsonObject.put("ad_type", null);
            jsonObject.put("ad_id", null);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        callBack.result(Constant.CODE_ERROR, jsonObject);
    }

    /**
     * 显示广告成功回调
     * @param adEntity
     * @param code
     * @param msg
     * @param callBack
     */
    private void getSuccessResutFromShowAd(BnAdEntity adEntity,int code, String msg, ICallBack callBack) {
        // Each value stays null if its read below fails.
        String type = null;
        String id = null;
        String extra = null;
        try {
            // One try covers all three reads. id and extra are read first, so they are kept
            // when getAdObtainEntity fails.
            id = adEntity.getAdpos_id();
            extra = adEntity.getExtra();
            type = adEntity.getAdObtainEntity().getType() + "";
        } catch (Exception e){
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to result error " + e.getMessage());
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Constant.MSG, msg);
            // A null type or id drops that key, as in the error path.
            jsonObject.put("ad_type", type);
            jsonObject.put("ad_id", id);
            jsonObject.put(Constant.EXTRA, extra);
        } catch (Exception e){
            SmallLog.show("BnSmallSdk", "get bnAdEntity data to jsonObj result error " + e.getMessage());
            e.printStackTrace();
        }
        // The controller's code is passed through unchanged, so this path also carries failures
        // from the controller.
        callBack.result(code, jsonObject);
    }


    /**
     * 分享
     * @param param
     * @param callBack
     */
    @Override
    public synchronized void share(String param, final ICallBack callBack) {
        // Unlike showAd, both refusals here send a null payload.
        if (!allSdkSwitch) {
            callBack.result(Constant.CODE_ERROR, null);
            return;
        }
        SmallLog.show("BnSmallSdk", "sdk share");
        if (smallState == 0) {
            SmallLog.show("BnSmallSdk", "no finish init, can not share");
            callBack.result(Constant.CODE_ERROR, null);
            return;
        }
        mBnSmallController.share(param, new BnShareCallBack() {
            @Override
            public void result(String type, int code, String extra, String msg) {
                // type, msg and extra are copied as the share SDK reported them.
                if (callBack != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(Constant.TYPE, type);
                        jsonObject.put(Constant.MSG, msg);
                        jsonObject.put(Constant.EXTRA, extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callBack.result(code, jsonObject);
                }
            }
        });
    }

    @Override
    public void exit(final Context context, final ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk exit");
        try {
            // If building or showing the dialog throws, for example with a context that cannot
            // host a window, the game exits without asking for confirmation.
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).setTitle("系统提示")
                    .setMessage("请确认是否要退出游戏！")
                    .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitGame(callBack);
                        }
                    }).setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                // Continuing only closes the dialog; the callback is not called.
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            SmallLog.show("BnSmallSdk", "exitgame error: " + e.getMessage());
            e.printStackTrace();
            exitGame(callBack);
        }
    }


    private void exitGame(final ICallBack callBack){
        // Works before setup too: without a controller, success is still reported.
        if (mBnSmallController != null){
            mBnSmallController.exit();
        }
        callBack.result(Constant.CODE_SUCCESS, null);
    }

    /**
     * 震动
     * @param type
     * @param showTime
     */
    @Override
    public void shake(int type, String showTime) {
        // Returns silently, because shake has no callback.
        if (!allSdkSwitch) {
            return;
        }
        SmallLog.show("BnSmallSdk", "sdk shake");
        mBnSmallController.shake(type, showTime);
    }

    /**
     * 检查网络状态
     * @param activity
     * @param callBack
     */
    @Override
    public void sdkNetworkState(Context activity, ICallBack callBack) {
        boolean result = DeviceUtils.isHaveNetwork(activity.getApplicationContext());
        // The state is sent as the string "1" when a network is present, and "0" otherwise.
        int netstate = result ? 1 : 0;
        if (callBack != null) {
            JSONObject json = new JSONObject();
            try {
                json.put(Constant.STATE, String.valueOf(netstate));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The code is always success; the network result is only in state.
            callBack.result(Constant.CODE_SUCCESS, json);
        }
    }

    @Override
    public void pay() {

    }

    @Override
    public void sdkGetServiceTime(final ICallBack callBack) {
        // Without a controller the callback is never called.
        if (mBnSmallController != null) {
            mBnSmallController.getServiceTime(new BnSmallController.GetServiceTimeCallBack() {
                @Override
                public void result(int code, String msg, String time) {
                    if (callBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Only the time is forwarded; msg is dropped.
                            jsonObject.put(Constant.TIME, time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.result(code, jsonObject);
                    }
                }
            });
        }
    }

    @Override
    public void uploadGame(HashMap<String, Object> parameter) {
        SmallLog.show("BnSmallSdk", "sdk uploadGame");
        // No switch or init check is made before passing the data on.
        mBnSmallController.uploadGame(parameter);
    }

    @Override
    public void saveGameData(String data, final ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk saveGameData");
        // The callback is used without a null check.
        mBnSmallController.saveGameData(data, new BnSmallController.SaveDataCallBack() {
            @Override
            public void result(int code, String msg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Constant.MSG, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.result(code, jsonObject);
            }
        });
    }

    @Override
    public void getGameData(final ICallBack callBack) {
        SmallLog.show("BnSmallSdk", "sdk getGameData");
        mBnSmallController.getGameData(new BnSmallController.GetDataCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Constant.MSG, msg);
                    jsonObject.put(Constant.DATA, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callBack.result(code, jsonObject);
            }
        });
    }

    private JSONObject getResultJsonObject(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Constant.MSG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Activity的生命周期
     * @param activity
     */
    @Override
    public void onCreate(Activity activity) {
        SmallLog.show("BnSmallSdk", "onCreate");
        // onCreate can come before init, so it starts the SDK too; isStart stops init from
        // repeating the setup afterwards.
        startSdk(activity);
        BnChannelAdapter.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        SmallLog.show("BnSmallSdk", "onStart");
        BnChannelAdapter.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        SmallLog.show("BnSmallSdk", "onRestart");
        BnChannelAdapter.getInstance().onRestart(activity);
    }

    public void permissionResume(Activity activity) {
        // 权限管理在掉起系统权限组界面的，需要在onResume方法监听返回
        try {
            // Exceptions are swallowed so that a permission error does not stop the rest of
            // onResume.
            PermissionManager.getInstance().onResume(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        SmallLog.show("BnSmallSdk", "onResume");
        // 权限回调
        permissionResume(activity);
        // Runs only once init has answered, so the controller's background state is not touched
        // before then.
        if (smallState > 0){
            // Pairs with onStop: the background flag set there is cleared here once the app is in
            // the foreground again, so backAppFromHome fires once per return.
            if (mBnSmallController.isBackground() && SdkUtils.isAppOnForeground(activity)){
                mBnSmallController.setBackground(false);
                mBnSmallController.backAppFromHome();
            }
            // Called on every resume after init, whether or not the app was in the background.
            mBnSmallController.backWxsendMessage();
        }

        BnChannelAdapter.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        SmallLog.show("BnSmallSdk", "onPause");
        BnChannelAdapter.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        SmallLog.show("BnSmallSdk", "onStop");
        if (smallState > 0){
            // onStop also fires when moving between the app's own Activities, and this check keeps
            // that from counting as going home.
            if (!SdkUtils.isAppOnForeground(activity)){
                mBnSmallController.setBackground(true);
                mBnSmallController.goAppToHome();
            }
            // Records the hand-off only when the share helper has flagged a jump out of the app.
            if (WxShareHelper.getInstance().getIsToWx()){
                mBnSmallController.toWxsendMessage();
            }
        }
        BnChannelAdapter.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        SmallLog.show("BnSmallSdk", "onDestroy");
        // The controller is null if onDestroy comes before any setup.
        if (mBnSmallController != null) {
            mBnSmallController.onDestroy();
        }
        BnChannelAdapter.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        SmallLog.show("BnSmallSdk", "onNewIntent");
        BnChannelAdapter.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SmallLog.show("BnSmallSdk", "onWindowFocusChanged");
        BnChannelAdapter.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SmallLog.show("BnSmallSdk", "onActivityResult");
        // The share SDK sees the result before the channel adapter does.
        BnShareSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        BnChannelAdapter.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        SmallLog.show("BnSmallSdk", "onRequestPermissionsResult");
        // 权限回调
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Permission results go to PermissionManager first, and then to the channel adapter.
        BnChannelAdapter.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


}
