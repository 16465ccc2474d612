/*
 * Exercises the share bridge from start to finish. The game's sdkShare call opens a dialog
 * fragment tagged "share", whose grid lists the channels that the init config enables. Picking a
 * channel either starts WeChat or QQ or fails, and the outcome comes back to the game as a JSON
 * reply to sdkShare. Editing host.server.app("demo_app") before calling init changes what init
 * returns and so which channels appear.
 */
package org.egret.launcher.p3wei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.jaltano.bnsmallsdk.share.entity.ShareViewEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareTest extends LaunchedTest {

    private void init() {
        // Sharing needs a successful init first, so tests that edit the init config must do so
        // before calling this.
        assertTrue(host.ask("sdkInit", "{\"gameVersion\":\"1.0.2\"}").contains("\"code\":1"));
    }

    private GridView openShare() {
        host.call("sdkShare", "{\"extra\":\"lv3\"}");
        DialogFragment[] fragment = new DialogFragment[1];
        // The fragment is added and its dialog built asynchronously, so this waits for both; the
        // one-element array carries the found fragment out of the lambda.
        GameHost.waitFor(() -> (fragment[0] = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("share")) != null
                && fragment[0].getDialog() != null);
        return fragment[0].getDialog().findViewById(R.id.bn_gv);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a ShareViewEntity, and its name is the label the user sees.
            names.add(((ShareViewEntity) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private JSONObject reply() throws Exception {
        // host.reply gives the text the game received for sdkShare, a JSON object holding code
        // plus extra, type or msg.
        return new JSONObject(host.reply("sdkShare"));
    }

    private void installWeChat() {
        // Robolectric's package manager starts empty, so WeChat counts as installed only after
        // this; without it the WeChat path fails, as weChatMissingFailsTheShare checks.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(host.activity.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void dialogOffersTheChannelsOfInit() {
        init();
        // With the default init config both WeChat entries and both QQ entries are offered, in
        // this order; the click positions 0 to 3 below follow it.
        assertEquals(List.of("微信", "微信朋友圈", "QQ", "QQZone"), names(openShare()));
    }

    @Test
    public void dialogWithOnlyWeChatOffersTwo() {
        // Blanking qqshare_appid before init leaves out the two QQ entries.
        host.server.app("demo_app").getAsJsonObject("init").addProperty("qqshare_appid", "");
        init();
        assertEquals(List.of("微信", "微信朋友圈"), names(openShare()));
    }

    @Test
    public void weChatShareEndsWhenTheGameComesBack() throws Exception {
        installWeChat();
        init();
        // Position 0 is WeChat: the click first fetches share info from the server, then starts
        // WeChat with the title and link from that response.
        openShare().performItemClick(null, 0, 0);
        GameHost.waitFor(() -> host.lastRequest("/light-game-api/share/info") != null);
        Intent[] toWeChat = new Intent[1];
        GameHost.waitFor(() -> (toWeChat[0] = shadowOf(host.activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", toWeChat[0].getComponent().getPackageName());
        assertEquals("一起来玩", toWeChat[0].getStringExtra("_wxobject_title"));
        assertEquals("https://game.example/p3wei?from=wx", toWeChat[0].getStringExtra("_wxwebpageobject_webpageUrl"));
        // The reply is checked only after the activity stops and comes back, which is how the user
        // returns from WeChat; extra echoes the "lv3" passed to sdkShare.
        host.controller.pause().stop();
        host.controller.restart().start().resume();
        JSONObject shared = reply();
        assertEquals(1, shared.getInt("code"));
        assertEquals("lv3", shared.getString("extra"));
    }

    private ShadowActivity.IntentForResult toQQ(int item) {
        // Clicks the given grid position and waits for the QQ activity started for result; the
        // caller feeds that intent back through receiveResult.
        openShare().performItemClick(null, item, item);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        GameHost.waitFor(() -> (started[0] = shadowOf(host.activity).getNextStartedActivityForResult()) != null);
        assertEquals("com.tencent.mobileqq", started[0].intent.getPackage());
        return started[0];
    }

    @Test
    public void qqShareCompletesAndQzoneShareCanBeCancelled() throws Exception {
        init();
        // Position 2 is QQ; RESULT_OK gives code 1 with type "2".
        shadowOf(host.activity).receiveResult(toQQ(2).intent, Activity.RESULT_OK, null);
        JSONObject shared = reply();
        assertEquals(1, shared.getInt("code"));
        assertEquals("2", shared.getString("type"));
        // Position 3 is QQZone; RESULT_CANCELED gives code 0.
        shadowOf(host.activity).receiveResult(toQQ(3).intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, reply().getInt("code"));
    }

    @Test
    public void weChatMissingFailsTheShare() throws Exception {
        init();
        // Position 1 is WeChat moments, and WeChat is not installed in this test, so the reply is
        // code 0 with the not-installed message.
        openShare().performItemClick(null, 1, 1);
        JSONObject failed = reply();
        assertEquals(0, failed.getInt("code"));
        assertEquals("分享失败，未安装微信", failed.getString("msg"));
    }

    @Test
    public void shareErrorsReachTheGame() throws Exception {
        // Before init, sdkShare answers "null" at once.
        assertEquals("null", host.ask("sdkShare", "{\"extra\":\"lv3\"}"));
        init();
        openShare();
        ((DialogFragment) host.activity.getFragmentManager().findFragmentByTag("share")).dismiss();
        // Dismissing the dialog without choosing a channel replies code 0 and still echoes extra.
        JSONObject closed = reply();
        assertEquals(0, closed.getInt("code"));
        assertEquals("lv3", closed.getString("extra"));

        // With both share app ids blank, sdkShare answers synchronously with code 0 and the
        // share-info failure message.
        host.server.app("demo_app").getAsJsonObject("init").addProperty("wxshare_appid", "");
        host.server.app("demo_app").getAsJsonObject("init").addProperty("qqshare_appid", "");
        init();
        JSONObject none = new JSONObject(host.ask("sdkShare", "{\"extra\":\"lv3\"}"));
        assertEquals(0, none.getInt("code"));
        assertEquals("分享失败，获取分享信息失败", none.getString("msg"));
    }
}
