/*
 * Checks what the SDK reports after init: game records from sdkCustomAction, play-time records
 * with event "dur", offline_time in the init reply, the disk queue used while the server is down,
 * and AppLog conversion reporting. Records are read back from the backend through
 * host.server.records() and filtered by their event field. setForeground and exit model going home
 * and quitting, and GameHost.newProcess followed by host.launch models a fresh start of the app.
 */
package org.egret.launcher.p3wei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.BackendServer;

public class StatisticsTest extends LaunchedTest {

    private JSONObject init() throws Exception {
        // Returns the parsed sdkInit reply, which carries offline_time among its fields.
        return new JSONObject(host.ask("sdkInit", "{\"gameVersion\":\"1.0.2\"}"));
    }

    private List<Map<String, String>> records(String event) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : host.server.records()) {
            // Records with no event field are skipped, because equals on null is false.
            if (event.equals(record.get("event"))) {
                found.add(record);
            }
        }
        return found;
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = host.activity.getPackageName();
        // The activity manager will report this package as foreground or cached; cached before
        // stopping models pressing home rather than quitting.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    private void exit() {
        host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirms the exit dialog and idles the main looper so the exit work runs at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // drops the process kill that the exit schedules 300 ms later
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
    }

    @Test
    public void customActionSendsOneGameRecord() throws Exception {
        init();
        // A blank event and a missing event are both ignored; only the third call yields a record,
        // as the final count of "game" records checks.
        host.call("sdkCustomAction", "{\"event\":\"\"}");
        host.call("sdkCustomAction", "{\"rid\":\"r1\"}");
        // rl arrives as the text "5" and extra as a JSON string, while app_id and gv come from
        // init.
        host.call("sdkCustomAction", "{\"event\":\"level_up\",\"rid\":\"r1\",\"rn\":\"Hero\",\"rl\":5,\"extra\":{\"lv\":3}}");
        GameHost.waitFor(() -> !records("level_up").isEmpty());
        Map<String, String> record = records("level_up").get(0);
        assertEquals("r1", record.get("rid"));
        assertEquals("Hero", record.get("rn"));
        assertEquals("5", record.get("rl"));
        assertEquals("3", new JSONObject(record.get("extra")).getString("lv"));
        assertEquals("demo_app", record.get("app_id"));
        assertEquals("1.0.2", record.get("gv"));
        assertEquals(1, host.server.records().stream().filter(r -> "game".equals(r.get("type"))).count());
    }

    @Test
    public void playTimeIsSentOnHomeAndOnExit() throws Exception {
        init();
        // About 1.1 s of play before going home; dur is whole seconds, and accepting 1 to 3 allows
        // for rounding and scheduling delay.
        Thread.sleep(1100);
        setForeground(false);
        host.controller.pause().stop();
        // Going home sends exactly one dur record.
        GameHost.waitFor(() -> records("dur").size() == 1);
        assertTrue(List.of("1", "2", "3").contains(records("dur").get(0).get("dur")));

        // one span from coming back to the exit, however often the game resumes in between
        setForeground(true);
        host.controller.restart().start().resume();
        Thread.sleep(2000);
        // A pause and resume in the middle does not split the span, so about 4 s from coming back
        // to exit gives 4 to 6.
        host.controller.pause().resume();
        Thread.sleep(2000);
        exit();
        host.controller.pause().stop().destroy();
        GameHost.waitFor(() -> records("dur").size() == 2);
        assertTrue(List.of("4", "5", "6").contains(records("dur").get(1).get("dur")));
        // The wait after the second record shows that destroying the activity after exit does not
        // send a third.
        Thread.sleep(100);
        assertEquals(2, records("dur").size());
    }

    @Test
    public void offlineTimeIsTheTimeSinceTheLastExit() throws Exception {
        // The first init reports offline 0; after an exit, 2.1 s and a new process, it reports 2
        // to 4 seconds.
        assertEquals("0", init().getString("offline_time"));
        exit();
        Thread.sleep(2100);
        GameHost.newProcess();
        host.launch();
        assertTrue(List.of("2", "3", "4").contains(init().getString("offline_time")));
    }

    @Test
    public void recordsWaitOnDiskUntilTheServerIsBack() throws Exception {
        init();
        int port = host.server.port();
        // With the server stopped, the record is written as one file under jaltano/daily on
        // external storage, and the recheck after 200 ms shows it is written only once.
        host.server.stop();
        host.call("sdkCustomAction", "{\"event\":\"offline_event\"}");
        File queue = new File(Environment.getExternalStorageDirectory(), "jaltano/daily");
        GameHost.waitFor(() -> queue.list().length == 1);
        Thread.sleep(200);
        assertEquals(1, queue.list().length);
        // a record cut off mid-write is dropped; it does not hold back the ones after it
        Files.writeString(new File(queue, "0_cut").toPath(), "{\"event\":");

        // A new backend on the same port with the same data receives the queued record after
        // relaunch, and the queue empties, truncated file included.
        BackendServer back = new BackendServer(port, "stubs/backend-data.json", null);
        try {
            GameHost.newProcess();
            host.launch();
            GameHost.waitFor(() -> back.records().stream().anyMatch(r -> "offline_event".equals(r.get("event"))));
            GameHost.waitFor(() -> queue.list().length == 0);
        } finally {
            back.stop();
        }
    }

    @Test
    public void conversionReportingStartsOnInitAndHearsTheExit() throws Exception {
        init();
        // init sets up AppLog with the app id and channel from the init config, and exit reports
        // exit_game.
        assertEquals("demo_app", AppLog.getConfig().appId);
        assertEquals("demo_channel", AppLog.getConfig().channel);
        exit();
        assertTrue(AppLog.getEvents().contains("exit_game"));
    }
}
