package org.egret.launcher.p3wei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.DelayedAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltano.bnsmallsdk.ad.BnAdSDK;
import com.jaltano.bnsmallsdk.ad.BnSplashActivity;
import com.jaltano.bnsmallsdk.ad.CsjAdManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdTest extends LaunchedTest {

    private void init() {
        // The init reply must carry code 1 before any ad request can succeed.
        assertTrue(host.ask("sdkInit", "{\"gameVersion\":\"1.0.2\"}").contains("\"code\":1"));
    }

    private JSONObject ad(String json) throws Exception {
        return new JSONObject(host.ask("sdkAd", json));
    }

    private JSONObject next() throws Exception {
        return new JSONObject(host.reply("sdkAd"));
    }

    /**
     * Lists the event names the backend recorded for one ad position. Callers use containsAll, so
     * the order of events is not checked.
     */
    private List<String> events(String adpos) {
        List<String> events = new ArrayList<>();
        for (Map<String, String> record : host.server.records()) {
            if (adpos.equals(record.get("ad"))) {
                events.add(record.get("event"));
            }
        }
        return events;
    }

    private void playVideo(String adpos) throws Exception {
        JSONObject shown = ad("{\"ad_id\":\"" + adpos + "\",\"extra\":\"lv3\"}");
        assertEquals(1, shown.getInt("code"));
        assertEquals("1", shown.getString("ad_type"));
        assertEquals(adpos, shown.getString("ad_id"));
        assertEquals("lv3", shown.getString("extra"));
        // While the first video is showing, a second request must be refused with code 0.
        JSONObject again = ad("{\"ad_id\":\"" + adpos + "\"}");
        assertEquals(0, again.getInt("code"));
        assertEquals("当前视频广告正在展示，请勿重复展示", again.getString("msg"));
        GameHost.idleFor(3000);
        assertEquals(4, next().getInt("code"));
        JSONObject closed = next();
        assertEquals(2, closed.getInt("code"));
        assertEquals("lv3", closed.getString("extra"));
        // A new request succeeds again, which shows that the close cleared the showing flag.
        assertEquals(1, ad("{\"ad_id\":\"" + adpos + "\"}").getInt("code"));
    }

    @Test
    public void csjVideoShowsRewardsClosesAndRefusesARepeat() throws Exception {
        init();
        playVideo("video_csj");
        GameHost.waitFor(() -> events("video_csj").containsAll(List.of("req", "view", "load", "reward", "err")));
        Map<String, String> view = host.server.records().stream().filter(r -> "view".equals(r.get("event"))).findFirst().get();
        assertEquals("1", view.get("adunion"));
        assertEquals("945000001", view.get("adunionad"));
    }

    @Test
    public void gdtVideoGivesTheSameCodes() throws Exception {
        init();
        playVideo("video_gdt");
    }

    @Test
    public void csjBannerSitsInTheContentViewAndReportsClickAndDislike() throws Exception {
        init();
        // Location 1 puts the banner at the top, and width and offsetY are percentages of the
        // screen size. For example, on a 1080 x 1920 px screen the banner is 540 px wide and 192
        // px down.
        JSONObject shown = ad("{\"ad_id\":\"banner_csj\",\"location\":\"1\",\"width\":\"50\",\"offsetY\":\"10\"}");
        assertEquals(1, shown.getInt("code"));
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // The banner is expected to be the last child added to the content view.
        ViewGroup banner = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        int width = host.activity.getResources().getDisplayMetrics().widthPixels;
        int height = host.activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(Gravity.TOP | Gravity.CENTER, params.gravity);
        assertEquals(width * 50 / 100, params.width);
        assertEquals(height * 10 / 100, params.topMargin);

        banner.performClick();
        assertEquals(3, next().getInt("code"));
        // Clicking the banner's second child gives code 2 and removes the banner from the content
        // view.
        banner.getChildAt(1).performClick();
        assertEquals(2, next().getInt("code"));
        assertNull(banner.getParent());
        GameHost.waitFor(() -> events("banner_csj").containsAll(List.of("req", "load", "view", "click")));
    }

    @Test
    public void gdtBannerShowsInTheBannerDialog() throws Exception {
        init();
        assertEquals(1, ad("{\"ad_id\":\"banner_gdt\"}").getInt("code"));
        // The GDT banner sits in a DialogFragment tagged bn_banner instead of the content view.
        DialogFragment dialog = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("bn_banner");
        ViewGroup container = dialog.getDialog().findViewById(R.id.bn_fl_content);
        View banner = container.getChildAt(0);
        banner.performClick();
        assertEquals(3, next().getInt("code"));
    }

    private BnSplashActivity openSplash(String adpos) {
        // Uses call rather than ask, because the splash reply only comes once the splash activity
        // runs.
        host.call("sdkAd", "{\"ad_id\":\"" + adpos + "\"}");
        Intent[] intent = new Intent[1];
        GameHost.waitFor(() -> (intent[0] = shadowOf(host.activity).getNextStartedActivity()) != null);
        assertEquals(BnSplashActivity.class.getName(), intent[0].getComponent().getClassName());
        // Robolectric records started activities without creating them, so the test builds the
        // splash activity from the recorded intent.
        return Robolectric.buildActivity(BnSplashActivity.class, intent[0]).setup().get();
    }

    private void playSplash(String adpos) throws Exception {
        BnSplashActivity splash = openSplash(adpos);
        JSONObject shown = next();
        assertEquals(1, shown.getInt("code"));
        assertEquals("3", shown.getString("ad_type"));
        // After 3000 ms the splash replies code 2 and finishes its activity.
        GameHost.idleFor(3000);
        assertEquals(2, next().getInt("code"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensItsActivityAndFinishes() throws Exception {
        init();
        playSplash("splash_csj");
        // Repeating CSJ after GDT checks that one splash leaves nothing behind that blocks the
        // next.
        playSplash("splash_gdt");
        playSplash("splash_csj");
    }

    @Test
    public void adErrorsReachTheGame() throws Exception {
        assertEquals("未初始化，请先进行初始化", ad("{\"ad_id\":\"video_csj\"}").getString("msg"));
        init();
        assertEquals("广告ID不能为空", ad("{\"ad_id\":\"\"}").getString("msg"));
        JSONObject unknown = ad("{\"ad_id\":\"nowhere\"}");
        assertEquals(0, unknown.getInt("code"));
        assertTrue(unknown.getString("msg").contains("广告位不存在"));
        // A request without ad_id gets the literal reply "null" instead of an error object.
        assertEquals("null", host.ask("sdkAd", "{\"x\":1}"));
        // The unknown position is also reported to the backend as an err event with err 0.
        GameHost.waitFor(() -> host.server.records().stream().anyMatch(r -> "nowhere".equals(r.get("ad"))
                && "err".equals(r.get("event")) && "0".equals(r.get("err")) && "广告位不存在".equals(r.get("msg"))));
    }

    @Test
    public void videoFlagIsReleasedByAFailedVideo() throws Exception {
        // An empty network ad id for video_gdt in the backend data makes that request fail.
        host.server.app("demo_app").getAsJsonObject("ads").getAsJsonObject("video_gdt").addProperty("adunion_adid", "");
        init();
        assertEquals(0, ad("{\"ad_id\":\"video_gdt\"}").getInt("code"));
        // The CSJ request then succeeds, so the failure did not leave the showing flag set.
        assertEquals(1, ad("{\"ad_id\":\"video_csj\"}").getInt("code"));
    }

    @Test
    public void csjVideoNeedsTheCsjAppIdOfInit() throws Exception {
        // Without the CSJ app id from init, every CSJ format reports the not-initialised ad
        // message, and the splash reports it as its first reply.
        host.server.app("demo_app").getAsJsonObject("init").addProperty("adcsj_appid", "");
        init();
        assertEquals("广告未进行初始化或者初始化失败，无法展示", ad("{\"ad_id\":\"video_csj\"}").getString("msg"));
        assertEquals("广告未进行初始化或者初始化失败，无法展示", ad("{\"ad_id\":\"banner_csj\"}").getString("msg"));
        openSplash("splash_csj");
        assertEquals("广告未进行初始化或者初始化失败，无法展示", next().getString("msg"));
    }

    /** Gives the CSJ manager of init a loader that fails or loads after the delay. */
    private void csjLoader(boolean ready, long delayMillis) throws Exception {
        Field manager = BnAdSDK.class.getDeclaredField("mCsjAdManager");
        manager.setAccessible(true);
        Field loader = CsjAdManager.class.getDeclaredField("mTTAdNative");
        loader.setAccessible(true);
        // Reads BnAdSDK's CSJ manager and replaces its loader; each test that uses this calls it
        // after init().
        loader.set(manager.get(BnAdSDK.getInstance()), new DelayedAdNative(host.activity, ready, delayMillis));
    }

    /** Asks for a CSJ video and runs the app, without letting time pass, until its load starts. */
    private void requestCsjVideo() {
        // SmallLog prefixes tags with BN_SMALL_, so this counts the CSJ manager's log lines before
        // the call.
        int started = ShadowLog.getLogsForTag("BN_SMALL_CsjAdManager").size();
        host.call("sdkAd", "{\"ad_id\":\"video_csj\"}");
        // waitFor only runs tasks that are already due, so the delayed load does not fire here. A
        // new log line marks the request as started.
        GameHost.waitFor(() -> ShadowLog.getLogsForTag("BN_SMALL_CsjAdManager").size() > started);
    }

    @Test
    public void aVideoThatFailedAtOnceLeavesNoTimerForTheNext() throws Exception {
        init();
        csjLoader(false, 0);
        requestCsjVideo();
        // A loader that is not ready fails at once with code 0.
        assertEquals(0, next().getInt("code"));
        GameHost.idleFor(3000);
        csjLoader(true, 4000);
        // This request starts at 3000 ms and loads at 7000 ms. A timeout timer left from the first
        // request would fire before that load, since aVideoThatLoadsAfterTheTimeoutIsNotShown puts
        // the timeout at no more than 5000 ms.
        requestCsjVideo();
        GameHost.idleFor(4000);
        assertEquals(1, next().getInt("code"));
        GameHost.idleFor(TTRewardVideoAd.PLAY_MILLIS);
        assertEquals(4, next().getInt("code"));
        assertEquals(2, next().getInt("code"));
    }

    @Test
    public void aVideoThatLoadsAfterTheTimeoutIsNotShown() throws Exception {
        init();
        csjLoader(true, 6000);
        requestCsjVideo();
        GameHost.idleFor(5000);
        assertEquals("视频加载超时", next().getString("msg"));
        GameHost.idleFor(1000 + TTRewardVideoAd.PLAY_MILLIS);
        // Only the timeout reply exists, so the load that arrived at 6000 ms was dropped.
        assertEquals(1, GameHost.runtime().getReplies().stream().filter(reply -> reply.startsWith("sdkAd ")).count());
        // A late load of a request that timed out is not shown once the next request runs either.
        csjLoader(true, 6000);
        requestCsjVideo();
        GameHost.idleFor(5000);
        assertEquals("视频加载超时", next().getString("msg"));
        csjLoader(true, 3000);
        // The previous request's late load arrives 1000 ms into this request, before its own load
        // at 3000 ms. That late load must not be shown. This leaves exactly five sdkAd replies:
        // two timeouts, then codes 1, 4 and 2.
        requestCsjVideo();
        GameHost.idleFor(3000 + TTRewardVideoAd.PLAY_MILLIS);
        assertEquals(1, next().getInt("code"));
        assertEquals(4, next().getInt("code"));
        assertEquals(2, next().getInt("code"));
        assertEquals(5, GameHost.runtime().getReplies().stream().filter(reply -> reply.startsWith("sdkAd ")).count());
    }
}
