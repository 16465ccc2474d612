/*
 * Disk queue for statistics records. add serializes a record to JSON and writes it as one file.
 * send uploads the files in sorted name order and deletes each one after a successful reply. All
 * writes and sends run on one single-thread executor, so they happen in submission order and never
 * overlap. A failed send ends the pass and leaves that file and every later one on disk for the
 * next add or init.
 */
package com.jaltano.bnsmallsdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.JsonUtils;
import com.jaltano.basecompose.utils.TimeUtil;
import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.MainModel;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 统计记录的磁盘队列（Constant.FILENAME_DAILY）：每条一个文件，发送成功后删除，失败的留待下次
 */
public class BnQueueFileManager {

    private static BnQueueFileManager bnQueueFileManager;
    /**
     * Running on a single thread makes each write finish before the sends queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Appended to file names so that records made within the same time string still get distinct
     * names that sort in order.
     */
    private final AtomicLong sequence = new AtomicLong();
    private String path;

    public static BnQueueFileManager getInstance() {
        if (bnQueueFileManager == null) {
            synchronized (BnQueueFileManager.class) {
                if (bnQueueFileManager == null) {
                    bnQueueFileManager = new BnQueueFileManager();
                }
            }
        }
        return bnQueueFileManager;
    }

    /**
     * 打开队列并重发上次遗留的记录
     */
    public void init() {
        // Sets the directory and retries any records left from earlier runs.
        path = FileUtils.getSDCardPath(Constant.FILENAME_DAILY);
        send();
    }

    public void add(Map<String, String> record) {
        // The path is set lazily if add runs before init.
        if (TextUtils.isEmpty(path)) {
            path = FileUtils.getSDCardPath(Constant.FILENAME_DAILY);
        }
        // The name is the detailed time string plus a six-digit counter. The zero padding keeps
        // counters sorting correctly as text, for example _000009 before _000010.
        final String name = String.format("%s_%06d", TimeUtil.unixDetailsTimeString(), sequence.incrementAndGet());
        final String json = JsonUtils.toJson(record);
        // 在队列线程写文件，发送时不会读到未写完的记录
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.saveJsonToFile(path, name, json);
            }
        });
        send();
    }

    private void send() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when the directory is missing or cannot be read, and the
                // pass then ends.
                File[] files = new File(path).listFiles();
                if (files == null) {
                    return;
                }
                // Files are sorted by path, so the time-prefixed names put older records first.
                Arrays.sort(files);
                for (final File file : files) {
                    Map<String, String> record = null;
                    try {
                        record = new Gson().fromJson(FileUtils.getJsonFormFile(path, file.getName()), new TypeToken<Map<String, String>>() {}.getType());
                    } catch (JsonParseException e) {
                        SmallLog.show("BnQueueFileManager", "record unreadable, drop " + file.getName());
                    }
                    // Empty or unreadable records are deleted so that one bad file cannot block
                    // the queue.
                    if (record == null) {
                        file.delete();
                        continue;
                    }
                    // The array lets the callback hand a value back to the loop. This works
                    // because execute calls back on this thread before it returns.
                    final boolean[] sent = {false};
                    // Records go to the daily base URL; execute adds the common fields and a
                    // signature to this copy.
                    MainModel.execute(Constant.URL_HTTP_DAILY_BASE, new HashMap<String, Object>(record), new MainModel.HttpCallBack() {
                        @Override
                        public void result(int code, String msg, String data) {
                            sent[0] = code == Constant.CODE_SUCCESS;
                        }
                    });
                    // Stopping here keeps the order: later records are never sent ahead of the
                    // failed one.
                    if (!sent[0]) {
                        SmallLog.show("BnQueueFileManager", "send record fail, keep " + file.getName());
                        return;
                    }
                    file.delete();
                }
            }
        });
    }
}
