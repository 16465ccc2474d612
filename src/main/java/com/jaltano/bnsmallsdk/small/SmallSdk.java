/*
 * Contract the game calls into: init with game parameters, runtime permissions, ads, sharing,
 * exit, shake, network state, payment, server time, game event upload, and saving and loading game
 * data. Most calls report back through ICallBack. The nested Lifecycle interface mirrors the
 * Activity callbacks, so the host Activity can forward each one to the SDK.
 */
package com.jaltano.bnsmallsdk.small;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

/**
 * 游戏调用的SDK接口
 */
public interface SmallSdk {

    void init(Context context, HashMap<String, Object> gameParams, ICallBack back);

    void onRequestRunPermission(Activity activity, List<String> versions, ICallBack back);

    void showAd(String adpos_id, HashMap<String, Object> mParams, ICallBack callBack);

    void share(String param, ICallBack callBack);

    void exit(Context context, ICallBack callBack);

    void shake(int type, String showTime);

    void sdkNetworkState(Context activity, ICallBack callBack);

    void pay();

    void sdkGetServiceTime(ICallBack callBack);

    void uploadGame(HashMap<String, Object> parameter);

    void saveGameData(String data, ICallBack callBack);

    void getGameData(ICallBack callBack);

    /**
     * Activity的生命周期
     */
    interface Lifecycle {

        void onCreate(Activity activity);

        void onStart(Activity activity);

        void onRestart(Activity activity);

        void onResume(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onDestroy(Activity activity);

        void onNewIntent(Activity activity, Intent intent);

        void onWindowFocusChanged(Activity activity, boolean hasFocus);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }
}
