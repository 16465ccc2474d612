/*
 * Drives the update flow that sdkInit starts when the init config's update section has state "1".
 * A dialog tagged "update" shows the message in a WebView; update_type "1" makes the update
 * forced, while "2" lets it be closed. While the dialog is open the sdkInit reply is held, and
 * closing an optional update sends it. The update button opens an absolute link in the browser;
 * for a server path such as /files/p3wei-1.1.apk it downloads the file in a dialog tagged
 * update_loading_dialog, then starts the package installer. The tests also cover pausing, activity
 * teardown, a failed download and no network.
 */
package org.egret.launcher.p3wei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class UpdateTest extends LaunchedTest {

    /** Init with an update section; returns the update dialog once it shows. */
    private Dialog showUpdate(String type, String link) {
        // The update section is edited in the server data before init so that the init reply
        // carries it; sdkInit goes through call, not ask, because its reply waits on the dialog.
        JsonObject update = host.server.app("demo_app").getAsJsonObject("init").getAsJsonObject("update");
        update.addProperty("state", "1");
        update.addProperty("update_type", type);
        update.addProperty("link", link);
        host.call("sdkInit", "{\"gameVersion\":\"1.0.2\"}");
        return waitForDialog("update");
    }

    private Dialog waitForDialog(String tag) {
        DialogFragment[] fragment = new DialogFragment[1];
        // Waits until the fragment exists and its dialog is built and showing; the array carries
        // the fragment out of the lambda.
        GameHost.waitFor(() -> (fragment[0] = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag(tag)) != null
                && fragment[0].getDialog() != null && fragment[0].getDialog().isShowing());
        return fragment[0].getDialog();
    }

    private static Button button(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static WebView webView(Dialog dialog) {
        // The message WebView is added at runtime as the first child of yh_fl_web.
        return (WebView) ((FrameLayout) dialog.findViewById(R.id.yh_fl_web)).getChildAt(0);
    }

    private boolean initReplied() {
        // Searches every reply the runtime has received for one starting with "sdkInit ", so this
        // stays false while init is held.
        return GameHost.runtime().getReplies().stream().anyMatch(reply -> reply.startsWith("sdkInit "));
    }

    @Test
    public void optionalUpdateShowsTheMessageAndInitRepliesOnceClosed() {
        Dialog dialog = showUpdate("2", "/files/p3wei-1.1.apk");
        // The message is loaded as HTML data rather than from a URL.
        assertEquals("<p>v1.1: new levels</p>", shadowOf(webView(dialog)).getLastLoadDataWithBaseURL().data);
        // The dialog consumes Back, which neither closes it nor releases init.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        assertFalse(initReplied());

        Button close = button(dialog, R.id.yh_btn_close);
        assertEquals("下次再说", close.getText().toString());
        // Closing an optional update releases the held init reply with code 1.
        close.performClick();
        assertTrue(host.reply("sdkInit").contains("\"code\":1"));
    }

    @Test
    public void forcedUpdateExitsTheGame() {
        Dialog dialog = showUpdate("1", "/files/p3wei-1.1.apk");
        // A touch outside the window at (-200, -200) does not cancel a forced update.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -200, -200, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertFalse(initReplied());
        Button close = button(dialog, R.id.yh_btn_close);
        assertEquals("退出游戏", close.getText().toString());
        close.performClick();
        // On a forced update the close button schedules the exit 300 ms later, and the dialog
        // stays up in the meantime.
        assertEquals(300, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pcloseLinkClosesAnOptionalUpdate() {
        Dialog dialog = showUpdate("2", "/files/p3wei-1.1.apk");
        WebView web = webView(dialog);
        // A link whose query carries pclose is taken over (true) and closes an optional update
        // just as the close button does, releasing init.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://game.example/?f23ed13e=pclose"));
        assertTrue(host.reply("sdkInit").contains("\"code\":1"));
    }

    @Test
    public void pageLinkOpensInTheBrowser() {
        Dialog dialog = showUpdate("2", "https://game.example/download");
        // An absolute page link is started as ACTION_VIEW instead of being downloaded.
        button(dialog, R.id.yh_btn_update).performClick();
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://game.example/download", intent.getDataString());
    }

    @Test
    public void apkDownloadsPausesResumesAndInstalls() throws Exception {
        // A leftover file in the update folder is deleted once the download starts, so only the
        // new apk remains afterward.
        File updateDir = new File(host.activity.getExternalFilesDir(null), "update");
        updateDir.mkdirs();
        File old = new File(updateDir, "old");
        assertTrue(old.createNewFile());
        Dialog dialog = showUpdate("2", "/files/p3wei-1.1.apk");
        button(dialog, R.id.yh_btn_update).performClick();
        assertFalse(old.exists());

        // The download dialog is added through a pending fragment transaction, which must run
        // before the fragment can be found.
        host.activity.getFragmentManager().executePendingTransactions();
        Dialog download = ((DialogFragment) host.activity.getFragmentManager().findFragmentByTag("update_loading_dialog")).getDialog();
        TextView progress = download.findViewById(R.id.yh_tv_progress);
        Button stop = button(download, R.id.yh_btn_stop);
        // The stop button toggles between pause and start labels; after resuming, the download
        // runs to the end.
        stop.performClick();
        assertEquals("开始", stop.getText().toString());
        stop.performClick();
        assertEquals("暂停", stop.getText().toString());

        Intent[] install = new Intent[1];
        GameHost.waitFor(() -> (install[0] = shadowOf(host.activity).getNextStartedActivity()) != null);
        // On completion the apk is handed to the installer as a content URI from the app's file
        // provider; progress reads n/3MB, and the file is 3145728 bytes, that is 3 × 1024 × 1024.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getDataString().startsWith("content://com.jaltano.demo.fileProvider/"));
        assertTrue(progress.getText().toString().matches("\\d+/3MB"));
        File[] files = updateDir.listFiles();
        assertEquals(1, files.length);
        assertEquals(3145728, files[0].length());
    }

    @Test
    public void downloadDialogGoesWithItsActivity() {
        Dialog dialog = showUpdate("2", "/files/p3wei-1.1.apk");
        button(dialog, R.id.yh_btn_update).performClick();
        host.activity.getFragmentManager().executePendingTransactions();
        Dialog download = ((DialogFragment) host.activity.getFragmentManager().findFragmentByTag("update_loading_dialog")).getDialog();
        // Destroying the activity also dismisses the download dialog.
        host.controller.pause().stop().saveInstanceState(new Bundle()).destroy();
        assertFalse(download.isShowing());
    }

    @Test
    public void downloadEndingInTheBackgroundStillInstalls() {
        Dialog dialog = showUpdate("2", "/files/p3wei-1.1.apk");
        button(dialog, R.id.yh_btn_update).performClick();
        host.activity.getFragmentManager().executePendingTransactions();
        // With the activity stopped and its state saved, the download still finishes, removes its
        // fragment and starts the install intent.
        host.controller.pause().stop().saveInstanceState(new Bundle());
        GameHost.waitFor(() -> host.activity.getFragmentManager().findFragmentByTag("update_loading_dialog") == null);
        assertEquals("application/vnd.android.package-archive", shadowOf(host.activity).getNextStartedActivity().getType());
    }

    @Test
    public void failedDownloadOffersToRetryOrOpenThePage() {
        Dialog dialog = showUpdate("2", "/files/missing.apk");
        // A file missing on the server makes the download fail, and an alert offers to resume the
        // download or open the web page.
        button(dialog, R.id.yh_btn_update).performClick();
        GameHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新失败", shadowOf(failed).getMessage().toString());
        assertEquals("继续下载", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("跳转网页", failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void noNetworkShowsAToastAndStartsNothing() {
        Dialog dialog = showUpdate("2", "/files/p3wei-1.1.apk");
        ConnectivityManager manager = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the update button only shows a toast, and no download dialog
        // is added.
        shadowOf(manager).setActiveNetworkInfo(null);
        button(dialog, R.id.yh_btn_update).performClick();
        GameHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前无网络，请检查网络是否连接", ShadowToast.getTextOfLatestToast());
        assertNull(host.activity.getFragmentManager().findFragmentByTag("update_loading_dialog"));
    }
}
