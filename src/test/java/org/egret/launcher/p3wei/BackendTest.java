package org.egret.launcher.p3wei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class BackendTest extends LaunchedTest {

    private static final String INIT = "{\"gameVersion\":\"1.0.2\"}";

    private JSONObject ask(String name, String json) throws Exception {
        return new JSONObject(host.ask(name, json));
    }

    @Test
    public void initSignsTheRequestAndCachesUidAndConfig() throws Exception {
        JSONObject init = ask("sdkInit", INIT);
        assertEquals(1, init.getInt("code"));
        assertEquals("demo_app", init.getString("app_id"));
        assertEquals(0, init.getInt("is_pad"));
        assertEquals("0", init.getString("offline_time"));
        String uid = init.getString("uid");
        assertTrue(uid.startsWith("bn") && uid.length() == 2 + 23);

        Map<String, String> request = host.lastRequest("/light-game-api/initial");
        assertEquals("1.0.2", request.get("gv"));
        assertEquals(uid, request.get("uid"));
        // The sign is the MD5 of all other parameters except path, sorted by key, written as
        // key^value with no separator and followed by the app secret. For example, gv=1.0.2 and
        // uid=bnX alone would give md5("gv^1.0.2uid^bnX" + secret).
        Map<String, String> signed = new TreeMap<>(request);
        String sign = signed.remove("sign");
        signed.remove("path");
        StringBuilder text = new StringBuilder();
        signed.forEach((key, value) -> text.append(key).append('^').append(value));
        assertEquals(GameHost.md5(text + "demo_secret_8f3a"), sign);

        // Init caches the config under userinfo/, in a file named by the MD5 of the uid, and lists
        // the uid in a shared file per app id in external storage.
        File config = new File(host.activity.getExternalFilesDir(null), "userinfo/" + GameHost.md5(uid));
        assertTrue(new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("5001234"));
        File users = new File(Environment.getExternalStorageDirectory(), "jaltano/user/demo_app");
        assertTrue(new String(Files.readAllBytes(users.toPath()), "UTF-8").contains(uid));

        GameHost.newProcess();
        host.launch();
        // A fresh process reads the same uid back.
        assertEquals(uid, ask("sdkInit", INIT).getString("uid"));
    }

    @Test
    public void uidIsTheSignPlusTheDeviceHashAndItsWeightedCheckByte() throws Exception {
        String uid = ask("sdkInit", INIT).getString("uid");
        String uuid = host.activity.getSharedPreferences("bn_small_device", Context.MODE_PRIVATE).getString("uuid", "");
        byte[] hash = MessageDigest.getInstance("MD5").digest(uuid.getBytes("UTF-8"));
        // The check byte is the weighted sum of the first eight hash bytes mod 255, so it ranges
        // from 0 to 254. The largest sum, 39 x 255 = 9945, fits easily in an int.
        int[] keys = {3, 7, 1, 9, 5, 2, 8, 4};
        int sum = 0;
        for (int i = 0; i < keys.length; i++) {
            sum += keys[i] * (hash[i] & 0xff);
        }
        byte[] body = new byte[17];
        System.arraycopy(hash, 0, body, 0, 16);
        body[16] = (byte) (sum % 255);
        // 17 bytes are 136 bits, so unpadded URL-safe Base64 gives 23 characters, which is the
        // length the previous test expects after "bn".
        String encoded = Base64.encodeToString(body, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        assertEquals("bn" + encoded, uid);
    }

    @Test
    public void initFallsBackToTheCacheWhenTheServerIsDown() throws Exception {
        ask("sdkInit", INIT);
        host.server.stop();
        GameHost.newProcess();
        host.launch();
        JSONObject init = ask("sdkInit", INIT);
        // Init reports the network failure with code -1, yet the CSJ app id checked below comes
        // from the cache written by the earlier run.
        assertEquals(-1, init.getInt("code"));
        assertEquals("网络请求失败", init.getString("msg"));
        assertEquals("[-1] 获取广告失败，网络请求失败", ask("sdkAd", "{\"ad_id\":\"video_csj\"}").getString("msg"));
        assertEquals("5001234", BnSmallManager.getInstance().getInitEntity().getAdcsj_appid());
        assertFalse(ask("sdkGetServiceTime", "{}").has("time"));
    }

    @Test
    public void initErrorsReachTheGame() throws Exception {
        assertEquals("null", host.ask("sdkInit", "not-json"));
        host.server.app("demo_app").addProperty("secret", "another_secret");
        // Changing the secret in the backend data makes init fail with code 0. The string
        // comparison is exact, so key order matters.
        assertEquals("{\"msg\":\"初始化失败，获取初始化数据错误\",\"code\":0}", host.ask("sdkInit", INIT));

        GameHost.newProcess();
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
                .applicationInfo.metaData.remove("BN_SMALL_APP_ID");
        host.launch();
        // Removing the app id meta-data before launch makes init refuse to run.
        assertEquals("{\"msg\":\"AppId为空，请检查所有参数\",\"code\":0}", host.ask("sdkInit", INIT));
    }

    @Test
    public void savedGameDataComesBackAndIsReplaced() throws Exception {
        ask("sdkInit", INIT);
        assertEquals(1, ask("sdkSaveData", "{\"level\":3,\"gold\":120}").getInt("code"));
        JSONObject data = ask("sdkGetData", "{}");
        assertEquals(1, data.getInt("code"));
        assertEquals(120, new JSONObject(data.getString("data")).getInt("gold"));
        ask("sdkSaveData", "{\"level\":4}");
        // A save replaces the stored data wholesale, so gold is gone after saving only level.
        assertEquals("{\"level\":4}", ask("sdkGetData", "{}").getString("data"));
        // Malformed JSON gets the literal reply "null".
        assertEquals("null", host.ask("sdkSaveData", "[1"));
    }

    @Test
    public void serviceTimeIsTheServersDecryptedTime() throws Exception {
        ask("sdkInit", INIT);
        JSONObject time = ask("sdkGetServiceTime", "{}");
        assertEquals(1, time.getInt("code"));
        // The server time is in seconds and must be within 10 s of the local clock.
        assertTrue(Math.abs(Long.parseLong(time.getString("time")) - System.currentTimeMillis() / 1000) < 10);
    }
}
