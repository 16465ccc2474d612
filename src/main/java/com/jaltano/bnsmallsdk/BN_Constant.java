package com.jaltano.bnsmallsdk;

/**
 * Result codes use 1 for success and 0 for failure. The strings are the JSON keys for results and
 * configuration.
 */
public interface BN_Constant {

    // 返回码
    int INIT_SUCCESS = 1;
    int INIT_ERROR = 0;
    int EXIT_SUCCESS = 1;
    int GET_GAME_SUCCESS = 1;
    int GET_GAME_ERROR = 0;
    int SAVE_GAME_SUCCESS = 1;
    int SAVE_GAME_ERROR = 0;
    int CODE_SUCCESS = 1;
    int CODE_ERROR = 0;

    // 返回关键字
    String CODE = "code";
    String DATA = "data";
    String MESSAGE = "msg";
    String EVENT = "event";

    // 配置关键字
    String UID = "uid";
    String APPID = "app_id";
    String RID = "rid";
    String EXTRA = "extra";
    String TIME = "time";
    String ISPAD = "is_pad";
    String AD_ID = "ad_id";
    String AD_TYPE = "ad_type";
    String TYPE = "type";
    String STATE = "state";
    String STRENGTH = "strength";
    String RN = "rn";
    String RL = "rl";
    String GAME_VERSION = "gameVersion";
    String OFFLINE_TIME = "offline_time";
}
