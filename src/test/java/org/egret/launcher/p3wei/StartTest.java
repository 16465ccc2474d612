/*
 * Covers startup and the simple bridge calls without LaunchedTest's automatic launch. The first
 * two tests build MainActivity themselves to follow the permission flow, where a denial keeps the
 * game from starting. The other tests call host.launch() first. Start progress is read from log
 * lines tagged BN_SMALL through ShadowLog, and the bridge is driven through host.call, host.ask
 * and host.reply. The last test drives EgretWebView and its client directly.
 */
package org.egret.launcher.p3wei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.egret.launcher.egretwebview.EgretWebView;
import org.egret.launcher.egretwebview.EgretWebViewClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Created fresh for each test but not launched, so each test chooses when, or whether, the
     * game starts.
     */
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        // Runs for every test, launched or not.
        host.stop();
    }

    /**
     * Collects the BN_SMALL log messages in order; an empty list means the game never began
     * loading.
     */
    private static List<String> progress() {
        List<String> keys = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BN_SMALL")) {
            keys.add(item.msg);
        }
        return keys;
    }

    @Test
    public void gameStartsOnceThePermissionsAreGranted() {
        // setup() runs the activity through resume, which requests exactly the permissions in
        // GameHost.PERMISSIONS.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(GameHost.PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The result is delivered under request code 1001; a denial leaves rootLayout absent and
        // logs no start stage.
        activity.onRequestPermissionsResult(1001, GameHost.PERMISSIONS, denied);
        assertNull(activity.findViewById(R.id.rootLayout));
        assertTrue(progress().isEmpty());

        GameHost.grantPermissions();
        // Once grantPermissions has run, this callback starts the game even though the result
        // array holds a single 0 for all the permissions.
        activity.onRequestPermissionsResult(1001, GameHost.PERMISSIONS, new int[]{0});
        FrameLayout root = activity.findViewById(R.id.rootLayout);
        // The runtime's frame layout becomes rootLayout's first child, and three stages log in
        // order: loading the runtime, loading the game, game started.
        assertEquals(GameHost.runtime().getFrameLayout(), root.getChildAt(0));
        assertEquals(Arrays.asList("GAME NativeLauncher.LoadingRuntime", "GAME NativeLauncher.LoadingGame",
                "GAME NativeLauncher.GameStarted"), progress());
    }

    @Test
    public void refusedPermissionsGrantedInSettingsStartTheGameOnResume() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denial (-1) here sends the user to the app's details screen in system settings.
        activity.onRequestPermissionsResult(1001, GameHost.PERMISSIONS, new int[]{-1});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        GameHost.grantPermissions();
        // After the grant happens in settings, onResume is what starts the game on this path.
        activity.onResume();
        assertTrue(progress().contains("GAME NativeLauncher.GameStarted"));
    }

    @Test
    public void callNativeAnswersCallJs() {
        host.launch();
        // "hello" sent through callNative is answered with a callJS message to the game.
        host.call("callNative", "hello");
        assertEquals("message from native", host.reply("callJS"));
    }

    @Test
    public void networkStateFollowsTheConnection() {
        host.launch();
        // State is "1" while the shadow reports an active network and "0" once that is cleared;
        // code stays 1 either way.
        assertEquals("{\"state\":\"1\",\"code\":1}", host.ask("sdkNetworkState", "{}"));
        ConnectivityManager manager = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("{\"state\":\"0\",\"code\":1}", host.ask("sdkNetworkState", "{}"));
    }

    @Test
    public void shakeVibratesForTheGivenTime() {
        host.launch();
        Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A non-numeric time produces no vibration.
        host.call("sdkShake", "{\"time\":\"abc\",\"strength\":\"1\"}");
        assertFalse(shadowOf(vibrator).isVibrating());
        // A numeric time of 200 vibrates for 200 ms.
        host.call("sdkShake", "{\"time\":\"200\",\"strength\":\"2\"}");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        host.launch();
        // Back opens a confirm dialog, and its negative button returns to the game without
        // finishing the activity.
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("系统提示", shadowOf(dialog).getTitle().toString());
        assertEquals("继续游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(host.activity.isFinishing());

        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The positive button sends sdkWillTerminal with a null payload to the game and finishes
        // the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("null", host.reply("sdkWillTerminal"));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void webViewLoadsTheGameAndHandsOtherLinksToTheSystem() {
        host.launch();
        // Built directly on the launched activity, so the WebView and its client can be inspected
        // without the runtime.
        EgretWebView egretWebView = new EgretWebView(host.activity);
        egretWebView.startGame("https://game.example/index.html");
        // startGame loads the URL asynchronously, so the test waits until the shadow WebView
        // records it.
        GameHost.waitFor(() -> "https://game.example/index.html".equals(shadowOf(egretWebView.getWebView()).getLastLoadedUrl()));
        WebView webView = egretWebView.getWebView();
        EgretWebViewClient client = (EgretWebViewClient) shadowOf(webView).getWebViewClient();
        // An https page of the game stays in the WebView (false), while a weixin link is taken
        // over (true) and started as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://game.example/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        Intent intent = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("weixin://dl/business", intent.getDataString());
    }
}
