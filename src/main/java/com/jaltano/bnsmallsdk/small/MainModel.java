/*
 * Client for the SDK's server API. Each public request method builds a parameter map and hands it
 * to post. post runs execute on a new thread and delivers the result on the main looper. execute
 * adds the shared identity, device and time fields plus a signature, sends them as a JSON POST and
 * splits the reply into code, msg and data. The typed methods map data to an entity with Gson only
 * when code equals the success code. Transport or HTTP failures report CODE_NETWORK_ERROR, and a
 * reply whose code cannot be read reports Constant.CODE_ERROR.
 */
package com.jaltano.bnsmallsdk.small;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.BaseModel;
import com.jaltano.bnsmallsdk.small.entity.AdObtainEntity;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.ServiceTimeEntity;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 服务器接口：公共参数加签名，子线程请求，主线程回调；网络失败返回-1
 */
public class MainModel extends BaseModel {

    /**
     * 系统属性可把两个服务器基地址指向别处（如本机的替身服务器），默认取Constant
     */
    public static final String PROP_HTTP_BASE = "bnsmall.http.base";
    public static final String PROP_DAILY_BASE = "bnsmall.daily.base";
    /**
     * Reported for transport exceptions and for any HTTP status other than 200, always with null
     * data.
     */
    public static final int CODE_NETWORK_ERROR = -1;

    public interface InitCallBack {
        void result(int code, String msg, InitEntity reultData);
    }

    public interface ShowAdCallBack {
        void result(int code, String msg, AdObtainEntity resultData);
    }

    public interface SaveCallBack {
        void result(int code, String msg);
    }

    public interface PutCallBack {
        void result(int code, String msg, String putData);
    }

    public interface GetServiceCaallBack {
        void result(int code, String msg, ServiceTimeEntity serviceTime);
    }

    public interface HttpCallBack {
        void result(int code, String msg, String data);
    }

    public void init(final InitCallBack callBack) {
        post(Constant.URL_INIT, new HashMap<String, Object>(), new HttpCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                // Data is parsed only on success. Any other code, or empty or unparseable data,
                // gives a null entity, so the callback must allow for null.
                callBack.result(code, msg, code == Constant.CODE_SUCCESS ? fromJson(data, InitEntity.class) : null);
            }
        });
    }

    public void showAd(String adposId, final ShowAdCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constant.ADPOS_ID, adposId);
        post(Constant.URL_AD, params, new HttpCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                callBack.result(code, msg, code == Constant.CODE_SUCCESS ? fromJson(data, AdObtainEntity.class) : null);
            }
        });
    }

    public void saveDataTosService(String data, final SaveCallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Constant.DATA, data);
        post(Constant.URL_SAVE_SERIALIZE, params, new HttpCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                // The response data is dropped here; only the code and message reach the caller.
                callBack.result(code, msg);
            }
        });
    }

    public void getDataFromService(final PutCallBack callBack) {
        post(Constant.URL_GET_SERIALIZE, new HashMap<String, Object>(), new HttpCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                // The raw data string is passed through unparsed and is null after a network
                // error.
                callBack.result(code, msg, data);
            }
        });
    }

    public void getServiceTime(final GetServiceCaallBack callBack) {
        post(Constant.URL_GET_SERVICETIME, new HashMap<String, Object>(), new HttpCallBack() {
            @Override
            public void result(int code, String msg, String data) {
                callBack.result(code, msg, code == Constant.CODE_SUCCESS ? fromJson(data, ServiceTimeEntity.class) : null);
            }
        });
    }

    /**
     * Returns null both for null or empty input and for any Gson exception (which is logged), so a
     * parse failure looks the same as absent data.
     */
    private static <T> T fromJson(String data, Class<T> cls) {
        try {
            return TextUtils.isEmpty(data) ? null : new Gson().fromJson(data, cls);
        } catch (Exception e) {
            SmallLog.show("MainModel", "parse data error " + e.getMessage());
            return null;
        }
    }

    /**
     * 基地址按设置替换后的完整地址
     */
    public static String url(String url) {
        // Only the prefix is rewritten. With base B and property value P, the URL B + "/init"
        // becomes P + "/init". The HTTP base is tested first, so it wins if both bases match.
        if (url.startsWith(Constant.URL_HTTP_BASE)) {
            return System.getProperty(PROP_HTTP_BASE, Constant.URL_HTTP_BASE) + url.substring(Constant.URL_HTTP_BASE.length());
        }
        if (url.startsWith(Constant.URL_HTTP_DAILY_BASE)) {
            return System.getProperty(PROP_DAILY_BASE, Constant.URL_HTTP_DAILY_BASE) + url.substring(Constant.URL_HTTP_DAILY_BASE.length());
        }
        // A URL that matches neither base is used unchanged.
        return url;
    }

    /**
     * 子线程请求，结果回到主线程
     */
    public static void post(final String url, final HashMap<String, Object> params, final HttpCallBack callBack) {
        // The handler is created on the caller's thread but bound to the main looper, so callBack
        // runs on the main thread no matter which thread called post.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each request gets its own new thread; there is no pooling and no way to cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // execute puts the common fields and the sign into this same map, so the caller's
                // map is changed.
                execute(url, params, new HttpCallBack() {
                    @Override
                    public void result(final int code, final String msg, final String data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.result(code, msg, data);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 在当前线程请求：加公共参数与签名，POST json，解析code、msg、data
     */
    public static void execute(String url, HashMap<String, Object> params, HttpCallBack callBack) {
        // Network I/O blocks the current thread, and callBack is invoked on that thread before
        // execute returns. BnQueueFileManager relies on this to read the result right after the
        // call.
        BnSmallManager manager = BnSmallManager.getInstance();
        // The common fields overwrite any keys of the same name that the caller put in params.
        params.put(Constant.APP_ID, manager.getAppId());
        params.put(Constant.UID, manager.getUid());
        params.put(Constant.CHANNEL, manager.getJunhaiChannel());
        params.put(Constant.GV, manager.getGameVersion());
        params.put(Constant.SKDV, manager.getSdkVersion());
        params.put(Constant.OS, "android");
        params.put(Constant.OSV, Build.VERSION.RELEASE);
        params.put(Constant.DEVICE_ID, DeviceInfoManager.getInstance().getDeviceUUID());
        params.put(Constant.TIME, TimeUtil.unixTimeString());
        // getSign runs after every common field and the time are in the map, so all of them are
        // signed; the SIGN key itself is added afterwards.
        params.put(Constant.SIGN, getSign(params));
        String result;
        try {
            // url() applies any base-URL override set through system properties.
            HttpURLConnection connection = (HttpURLConnection) new URL(url(url)).openConnection();
            // Connect and read timeouts are 10 seconds each; a timeout throws and is reported as a
            // network error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Closing the request stream finishes the body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JsonUtils.map2JsonString(params).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a network error with
            // the status in msg, for example "http 500".
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                callBack.result(CODE_NETWORK_ERROR, "http " + status, null);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                // Copies the body in 4 KB chunks until read returns no more bytes.
                for (int n; (n = in.read(bytes)) > 0; ) {
                    buffer.write(bytes, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                result = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any URL or I/O failure is logged with the unrewritten URL and becomes
            // CODE_NETWORK_ERROR with null data.
            SmallLog.show("MainModel", "request " + url + " error " + e.getMessage());
            callBack.result(CODE_NETWORK_ERROR, "网络请求失败", null);
            return;
        }
        int code;
        try {
            // If the code field is missing or not numeric, the reply is treated as CODE_ERROR,
            // while msg and data are still extracted from it.
            code = Integer.parseInt(JsonUtils.getJsonDataValue(result, Constant.CODE));
        } catch (Exception e) {
            code = Constant.CODE_ERROR;
        }
        callBack.result(code, JsonUtils.getJsonDataValue(result, Constant.MSG), JsonUtils.getJsonDataValue(result, Constant.DATA));
    }
}
