/*
 * Shared constants: callback codes, JSON result keys, request codes, ad event codes, upload field
 * names, vibration levels, endpoint paths, local storage keys and manifest keys. Because this is
 * an interface, every field is implicitly public static final. The int and String literals are
 * compile-time constants that get copied into the classes using them, so a changed value takes
 * effect only after those classes are rebuilt. The nested Channel interface groups the outcomes of
 * channel init.
 */
package com.jaltano.bnsmallsdk.small;

/**
 * 常量
 */
public interface Constant {

    // code,回调状态值
    String CODE="code";
    /**
     * BnSmallSdk passes these as the first callback argument, so a zero code means failure.
     */
    int CODE_ERROR=0;
    int CODE_SUCCESS=1;

    /**
     * Three distinct request codes, 50 to 52, so an activity result can be matched to the request
     * that started it.
     */
    int INSTALL_REQUEST=50;
    int INTENT_WX=51;
    int INTENT_PHOTO=52;

    // 返回结果常量
    String MSG="msg";
    /**
     * Key for the share result's type field.
     */
    String TYPE="type";
    String TIME="time";
    /**
     * sdkNetworkState puts "1" or "0" under this key.
     */
    String STATE="state";
    String ERR="err";
    /**
     * Used as the extra key in both ad and share results.
     */
    String EXTRA="extra";

    // 第三方渠道
    String WEIXIN="weixin";
    /**
     * Key for the saved game data returned by getGameData.
     */
    String DATA="data";
    String AppName="AppName";
    String AppID="AppID";

    // 广告常量
    String REWARD="reward";
    String LIMITTIME="limitTime";
    String CHANNEL="channel";
    String ID="id";
    String AD_DATA="ad_data";

    // bnsdk配置常量
    String COPY_WEB="copy";
    String CHGPWD_WEB="chgpwd";
    String FLY_WEB="fly";
    String GO_WEB="go";
    String LOAD="load";
    String COLOSE_WEB="pclose";

    String ADPOS_ID="adpos_id";

    /**
     * Ad events are numbered 0 to 4, and zero is the failure case, as with CODE_ERROR.
     */
    int AD_ERROR=0; // 加载广告失败
    int AD_SHOW=1; // 显示广告
    int AD_CLOSE=2; // 广告关闭回调
    int AD_CLICK=3; // 广告点击回调
    int AD_ENCOURAGE=4; // 激励回调

    /**
     * These upload error codes sit apart from the ad event codes above.
     */
    int BNQD_UPLOAD_ERROR_LOGIC=11; // 上传文件逻辑错误
    int BNQD_UPLOAD_ERROR_HTTP=12; // 上传文件网络错误

    // IMEI - 设备序列号
    String IMEI="imei";
    // 设备ID
    String DEVICE_ID="device_id";

    String GV="gv";  //游戏版本号
    String SKDV="sdkv";
    String OS="os";
    String OSV="osv";
    String RL="rl";
    String SHOWTIME="showTime";
    String TEL="tel";

    String ST="st";

    /**
     * Key for the uid in the init success result.
     */
    String UID="uid";
    String DUR="dur";
    String LEAVE_TIME="leave_time";

    String SIGN="sign";
    String INTERCEPT="f23ed13e";

    String HTTP="http";
    String HTTPS="https";

    // 回调常量
    interface Channel{
        // 没有接入渠道
        int NO_CHANNEL = -2;
        // 渠道初始化失败
        int C_INIT_ERROR = 0;
        // 渠道初始化成功
        int C_INIT_SUCCESS = 1;
    }

    /**
     * Key for the app id in the init result; not the same string as AppID above.
     */
    String APP_ID="app_id";

    // Manifest文件配置项
    String MF_APPID="BN_SMALL_APP_ID";
    /**
     * The key contains a space and must match the manifest entry exactly.
     */
    String MF_JH_CHANNEL="JUNHAI Channel";


    // 上传参数常量
    String UPLOAD_DUR = "dur";
    String UPLOAD_SHAREREQ = "sharereq";
    String UPLOAD_SHARESUCC = "sharesucc";
    String UPLOAD_AD = "ad";
    String UPLOAD_ADUNION = "adunion";
    String UPLOAD_ADUNIONAD = "adunionad";
    String ADUNION_ID = "adunion_id";
    String ADUNION_ADID = "adunion_adid";
    String RID = "rid";
    String UPLOAD_TYPE = "type";
    String UPLOAD_EVENT = "event";
    String UPLOAD_EXTRA = "extra";
    String REQ = "req";
    String RN = "rn";
    String DN = "dn";
    String VIEW = "view";
    String CLICK = "click";
    String LIFEID = "lifeid";
    String WFTMINI = "wftmini";

    /**
     * Upload ad type values.
     */
    int UPLOAD_AD_TYPE_MOVE = 1;  // 移动广告
    int UPLOAD_AD_TYPE_SPLASH = 2;  // 开屏广告


    // 震动
    int VIBRATE_WEAK=1;
    /**
     * The three levels run from 1 to 255, with 127 in the middle.
     */
    int VIBRATE_JUST=127;
    int VIBRATE_STRONG=255;


    // http基地址
    String URL_HTTP_BASE="https://api.minigame.example";
    String URL_HTTP_DAILY_BASE="https://stats.minigame.example";

    // 配置文件路径
    String PATH_app_log_config = "bnsdk/config/app_log_config.json";
    String PATH_permission_config = "yhsdk/config/permission_config.json";

    // 初始化请求接口
    String URL_INIT=URL_HTTP_BASE+"/light-game-api/initial";

    // 获取服务器时间接口
    String URL_GET_SERVICETIME=URL_HTTP_BASE+"/light-game-api/service-time";

    /**
     * Has the same path as URL_SAVE_SERIALIZE, so reads and writes go to one endpoint.
     */
    String URL_GET_SERIALIZE=URL_HTTP_BASE+"/light-game-api/date-persistence";

    String URL_SAVE_SERIALIZE=URL_HTTP_BASE+"/light-game-api/date-persistence";

    String URL_SHARE=URL_HTTP_BASE+"/light-game-api/share/info";

    String URL_AD=URL_HTTP_BASE+"/light-game-api/ads/obtain";

    // 本地保存数据的key
    // 本地持久化文件用户名
    String BN_SMALL_UID="small_uid";
    // 大数据心跳用户名
    String BN_SMALL_UID_KEYS="BN_SMALL_UID_KEYS";
    // 本地登录密码（加密串）
    String BN_SMALL_UID_SIGN="BN_SMALL_UID_SIGN";
    // 本地bugly的appid
    String BN_SMALL_BUGLY_ID="BN_SMALL_BUGLY_ID";
    // 本地设置密码的标记
    String BN_FILE_KEY_ISSIGNUP="isSignUp";
    // 签名秘钥
    String BN_SMALL_SECRET="BN_SMALL_SECRET";

    // 穿山甲开关
    String BN_SWITCH_CSJ_SDK="BN_SWITCH_CSJ_SDK";
    // 广点通开关
    String BN_SWITCH_GDT_SDK="BN_SWITCH_GDT_SDK";

    // Bundle里面的key值
    String BN_BUNDLE="bn_bundle";
    // 游戏Bundle金额key
    String BN_KEY_AMOUNT="amount";
    // 游戏Bundle验证码key
    String BN_KEY_VERIFY="verify";
    // 游戏Bundle昵称解码
    String BN_KEY_NAMD="namd";

    // SDK本地文件
    String FILENAME_JALTANO="jaltano";
    /**
     * Begins with a slash, unlike the other file names here.
     */
    String FILENAME_AD="/Ad";
    String FILENAME_UPDATE="update";
    /**
     * Both this and FILENAME_DAILY sit under the FILENAME_JALTANO name.
     */
    String FILENAME_USER="jaltano/user";
    String FILENAME_DAILY="jaltano/daily";
    String FILENAME_TOUTIAOAD="toutiaoAd";

    // 广告兼容多平台
    String CHANNEL_CLASS_NAME = "com.jaltano.channel.ChannelSdkManager";
    // 广告平台key
    int BN_AD_CHANNEL_CSJ=1; // 穿山甲
    /**
     * Platform keys are 1 and 2.
     */
    int BN_AD_CHANNEL_GDT=2; // 广点通

    // 是否是头条SDK
    String IS_TOU_TIAO_SDK = "BN_IS_TOU_TIAO_SDK";
    String IS_XIAO_MI_SDK = "BN_IS_XIAO_MI_SDK";

}
