/*
 * Holds the SDK's process-wide settings and derives a per-app user id from them.
 * setDataFromManifest reads the app id, channel, secret, uid weight list and uid prefix from
 * manifest meta-data. init then records the device type, loads or builds the uid, and starts
 * fetching the advertising id in the background. The uid is looked up first in a JSON cache file
 * under "jaltano/user" named by app id; otherwise it is built from the device UUID hash plus a
 * weighted check byte and written back there. The uid steps read appId, keysStr and uidsign, so
 * setDataFromManifest must succeed before init or the uid ends up empty.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.small.entity.InitEntity;
import com.jaltano.bnsmallsdk.small.entity.NativeUserEntity;
import com.jaltano.bnsmallsdk.utils.AdvertisingIdClient;
import com.jaltano.bnsmallsdk.utils.DeviceInfoManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BnSmallManager {

    /**
     * Lazily created by getInstance and then reused for the life of the process.
     */
    private static BnSmallManager bnSmallManager;
    private Context context;
    private String appId;
    private String junhaiChannel;
    private String keysStr; // 计算uid校验位所用的权重列表
    private String uidsign; // uid的签名字段
    private String advertisingId; // 获取谷歌广告id

    /**
     * Static, so every caller of getUid sees the value from the most recent init, or null before
     * any init.
     */
    private static String uid;
    /**
     * Stays "1.0" unless setGameParams supplies a non-empty gameVersion.
     */
    private String gameVersion = "1.0";
    private String secret;
    private InitEntity initEntity; // 初始化结果
    /**
     * 1 when DeviceInfoManager reports a pad, 0 otherwise; set by init.
     */
    private int isPad;

    private String sdkVersion = "1.0.3.0";

    /**
     * The check is repeated inside the lock so that two threads racing on first use still create
     * only one instance.
     */
    public static BnSmallManager getInstance() {
        if (bnSmallManager == null) {
            synchronized (BnSmallManager.class) {
                if (bnSmallManager == null) {
                    bnSmallManager = new BnSmallManager();
                }
            }
        }
        return bnSmallManager;
    }

    /**
     * 接口初始化
     */
    public void init(Context context) {
        // Stored first because the uid cache steps and the advertising id thread all read this
        // context.
        this.context = context;
        initIsPad();
        // Runs after initIsPad and before initADID; it reads appId, keysStr and uidsign, which
        // only setDataFromManifest sets.
        initUid();
        initADID();
    }

    /**
     * 判断是pad or phone
     */
    private void initIsPad() {
        isPad = DeviceInfoManager.isPad(context) ? 1 : 0;
    }

    private void initUid() {
        uid = setUid();
    }

    /**
     * 获取应用的uid
     */
    public String setUid() {
        // A cached uid wins and is returned as is, so later changes to the weights or prefix do
        // not alter a uid already saved for this package.
        String uid = getCacheUid();
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        String uuid = DeviceInfoManager.getInstance().getDeviceUUID();

        SmallLog.show("BnSmallManager", "get uuid is " + uuid);
        // Without a device UUID there is nothing to hash, so the uid is empty and nothing is
        // cached.
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }
        byte[] hashData = HashUtils.md516(uuid);

        String[] keys = null;
        // With no weight list the method skips everything below and returns "", so nothing is
        // cached.
        if (!TextUtils.isEmpty(keysStr)) {
            keys = keysStr.split(",");
            int sum = 0;
            int key;
            // Capacity 17 holds the 16 hash bytes plus one check byte.
            ByteArrayOutputStream data = new ByteArrayOutputStream(16 + 1);
            for (int i = 0; i < keys.length; i++) {
                try {
                    // A non-numeric weight aborts the whole uid with "", rather than skipping that
                    // weight.
                    key = Integer.valueOf(keys[i]);
                } catch (Exception e) {
                    SmallLog.show("BnSmallManager", "keys to int error " + i + "  " + e.getMessage());
                    e.printStackTrace();
                    return "";
                }
                // Weight i multiplies hash byte i, and masking with 0xff reads the byte as 0 to
                // 255. For weights "3,5" and bytes 0x10, 0xFF: 3*16 + 5*255 = 1323.
                sum += key * (hashData[i] & 0xff);
            }
            data.write(hashData, 0, 16);
            // Only the low 8 bits are written; continuing the example, 1323 % 255 = 48 becomes the
            // check byte.
            data.write(sum % 255);
            // uid已经编码
            String s = Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP);
            // 替换uid中的特殊字符
            s = s.replace("+", "-").replace("/", "_").replace("=", "");
            // With no prefix configured the computed value is thrown away and "" is returned, so
            // nothing is cached.
            if (TextUtils.isEmpty(uidsign)) {
                return "";
            }
            s = uidsign + s;
            SmallLog.show("BnSmallManager", "get app uid " + s + "qazwsxedc");
            // Only a complete prefixed uid reaches the cache.
            saveUidToCache(s);
            return s;
        }
        return "";
    }

    /**
     * Reads the uid for this package from the shared file "jaltano/user/<appId>". Returns null
     * when there is no context, path, appId, file or matching entry, or when parsing fails.
     */
    private String getCacheUid() {
        try {
            // With no context yet, nothing is read and null is returned.
            if (getInstance().getContext() != null) {
                //获取sdcard的路径
                String path = FileUtils.getSDCardPath("jaltano/user");
                if (!TextUtils.isEmpty(path)) {
                    String key = getInstance().getAppId();
                    if (TextUtils.isEmpty(key)) {
                        SmallLog.show("BnSmallController", "get uid cache error, appId is null");
                        return null;
                    }
                    // The file holds a JSON array of {"packgeName", "uid"} objects, so one app id
                    // can hold entries for several packages.
                    String initmsg = FileUtils.getJsonFormFile(path, key);
                    if (TextUtils.isEmpty(initmsg)) {
                        //no cached uid, return null
                        return null;
                    } else {
                        JSONArray array = new JSONArray(initmsg);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // getString throws if either key is missing; the catch below then
                            // turns that into null.
                            String nativePackgeName = jo.getString("packgeName");
                            if (context.getApplicationContext().getPackageName().equals(nativePackgeName)) {
                                String uid = jo.getString("uid");
                                // An entry for this package with an empty uid is passed over and
                                // the scan goes on.
                                if (!TextUtils.isEmpty(uid)) {
                                    return uid;
                                }
                            }
                        }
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
     * Stores uid under this package in the app id file, keeping the other packages' entries in it.
     */
    private void saveUidToCache(String uid) {
        if (TextUtils.isEmpty(uid)) {
            SmallLog.show("BnSmallController", "save uid to native error, uid is null");
            return;
        }
        try {
            SmallLog.show("BnSmallController", "will save uid to native ");
            if (getInstance().getContext() != null) {
                String path = FileUtils.getSDCardPath("jaltano/user");
                if (!TextUtils.isEmpty(path)) {
                    String key = getInstance().getAppId();
                    String packageName = context.getApplicationContext().getPackageName();
                    SmallLog.show("BnSmallController", "will save uid to native and key " + key + "  " + packageName);
                    List<NativeUserEntity> list = new ArrayList<>();
                    String initmsg = FileUtils.getJsonFormFile(path, key);
                    // No file or an empty one: the new list has just this package's entry.
                    if (TextUtils.isEmpty(initmsg)) {
                        SmallLog.show("BnSmallController", "the appId get native data is null");
                        NativeUserEntity userData = new NativeUserEntity();
                        userData.setPackgeName(packageName);
                        userData.setUid(uid);
                        list.add(userData);
                    } else {
                        JSONArray array = new JSONArray(initmsg);
                        SmallLog.show("BnSmallController", "the appId get native data size is " + array.length());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            String nativePackgeName = jo.getString("packgeName");
                            String nativeUid = jo.getString("uid");
                            // Each existing entry is copied over, and where the package matches,
                            // the new uid takes the place of the stored one.
                            if (context.getApplicationContext().getPackageName().equals(nativePackgeName)) {
                                SmallLog.show("BnSmallController", "has same packgeName");
                                nativeUid = uid;
                            }
                            NativeUserEntity userData = new NativeUserEntity();
                            userData.setPackgeName(nativePackgeName);
                            userData.setUid(nativeUid);
                            list.add(userData);
                        }
                    }
                    // Nothing is written when appId is empty, since it names the file.
                    if (!TextUtils.isEmpty(key)) {
                        SmallLog.show("BnSmallController", "has same packgeName");
                        FileUtils.saveJsonToFile(path, key, JsonUtils.toJson(list));
                    }
                }
            }
        } catch (Exception e) {
            SmallLog.show("BnSmallController", "save init cache data error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设置游戏参数 游戏版本
     */
    public void setGameParams(HashMap<String, Object> params) {
        // A null map or one without "gameVersion" leaves the current value as is.
        if (params != null && HashUtils.hasKey(params, "gameVersion")) {
            try {
                // String.valueOf turns any value type into text, so a numeric version such as 2 is
                // stored as "2".
                String gameVersion = String.valueOf(params.get("gameVersion"));
                SmallLog.show("BnSmallManager", "get app gv " + gameVersion);
                if (!TextUtils.isEmpty(gameVersion)) {
                    this.gameVersion = gameVersion;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从manifest中获取关键数据
     */
    public boolean setDataFromManifest() {
        try {
            boolean result = false;
            // 获取appId
            String appId = "";
            // If metaData is null this throws, and the catch makes the whole method return false.
            if (ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_APP_ID") == null) {
                appId = "";
            } else {
                // Appending to "" converts meta-data of any type, such as an integer, into its
                // string form.
                appId += ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_APP_ID");
            }

            // 获取渠道
            String junhaiChannel = "";
            if (ManifestUtils.getApplicationInfo().metaData.get("JUNHAI Channel") == null) {
                junhaiChannel = "";
            } else {
                junhaiChannel += ManifestUtils.getApplicationInfo().metaData.get("JUNHAI Channel");
            }

            // 获取SECRET
            String secret = "";
            if (ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_SECRET") == null) {
                secret = "";
            } else {
                secret += ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_SECRET");
            }

            // keysStr
            String keysStr = "";
            if (ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_UID_KEYS") == null) {
                keysStr = "";
            } else {
                keysStr += ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_UID_KEYS");
            }

            // uidsign
            String uidsign = "";
            if (ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_UID_SIGN") == null) {
                uidsign = "";
            } else {
                uidsign += ManifestUtils.getApplicationInfo().metaData.get("BN_SMALL_UID_SIGN");
            }

            // 如果上面的基础数据全都获取到了，set参数并置为true
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(junhaiChannel) && !TextUtils.isEmpty(secret) && !TextUtils.isEmpty(keysStr) && !TextUtils.isEmpty(uidsign)) {
                result = true;
                this.appId = appId;
                this.junhaiChannel = junhaiChannel;
                this.secret = secret;
                this.keysStr = keysStr;
                this.uidsign = uidsign;
                SmallLog.show("BnSmallManager", "get manifest data " + appId + junhaiChannel);
            }
            return result;
        } catch (Exception e) {
            SmallLog.show("BnSmallManager", "get manifest data error: " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    public void initADID() {
        // The lookup runs off the calling thread, so advertisingId stays null until it finishes
        // and also stays null if it throws.
        new Thread(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                               advertisingId = adInfo.getId();
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                   }
        ).start();
    }

    public Context getContext() {
        return context;
    }

    public String getUid() {
        return uid;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setInitEntity(InitEntity initEntity) {
        this.initEntity = initEntity;
    }

    public InitEntity getInitEntity() {
        return initEntity;
    }

    public String getAppId() {
        return appId;
    }

    public String getJunhaiChannel() {
        return junhaiChannel;
    }

    /**
     * May be null if called before the background lookup in initADID has finished or if that
     * lookup failed.
     */
    public String getAdid() {
        return advertisingId;
    }

    public String getSecret() {
        return secret;
    }

    public int getIsPad() {
        return isPad;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
