/*
 * Downloads an update package to a file named by the MD5 of its URL. It resumes from the file's
 * current length with an HTTP Range request. update starts a worker thread that first waits for
 * the previous worker to end, so downloads run one after another and never write the file at the
 * same time. Each download has its own cancel flag, and cancel or setStop sets the flag of the
 * newest one. The listener receives start(total), then loading in whole megabytes, then one of
 * complete, fail or loadfail.
 */
package com.jaltano.bnsmallsdk.small;

import android.content.Context;

import com.jaltano.basecompose.network.DownloadListener;
import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.bnsmallsdk.utils.HashUtils;
import com.jaltano.bnsmallsdk.utils.SmallLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 安装包下载：保存到 update/md5(url)，已下载的部分用Range续传，进度以MB为单位
 */
public class UpdateModel {

    private static final int MB = 1024 * 1024;

    private final Context context;
    // 当前下载的取消标记；暂停后再开始是一次新的下载，在旧的下载线程结束后才开始
    private AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Connection of the running download. It is kept so that cancel can disconnect it from another
     * thread and unblock a pending read.
     */
    private volatile HttpURLConnection connection;
    private Thread worker;

    public UpdateModel(Context context) {
        this.context = context;
    }

    /**
     * Only stopping is supported: setStop(false) does nothing, and resuming means calling update
     * again.
     */
    public void setStop(boolean stop) {
        if (stop) {
            cancelled.set(true);
        }
    }

    public void cancel() {
        cancelled.set(true);
        // The field is copied to a local so that a clear from download's finally block cannot null
        // it between the check and the disconnect.
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    public synchronized void update(final String url, final DownloadListener listener) {
        // A fresh flag for each download; once cancelled is replaced, later cancel and setStop
        // calls reach only this download.
        final AtomicBoolean mine = new AtomicBoolean();
        cancelled = mine;
        final Thread previous = worker;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (previous != null) {
                        // Waiting here keeps two workers from writing the same file at once. If
                        // the wait is interrupted, this download is abandoned without any listener
                        // call.
                        previous.join();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                download(url, listener, mine);
            }
        });
        worker.start();
    }

    private void download(String url, DownloadListener listener, AtomicBoolean stop) {
        // done starts at the existing file's length, which is 0 when the file is absent.
        File file = new File(FileUtils.getOutsideFilePath(context, Constant.FILENAME_UPDATE), HashUtils.md5(url));
        long done = file.length();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            this.connection = connection;
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (done > 0) {
                // Requests only the bytes after those already on disk, for example
                // "bytes=1048576-" when 1 MB is stored.
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = connection.getResponseCode();
            // A 416 reply means nothing exists past the requested offset, which is taken to mean
            // the file is complete; start receives the file length.
            if (status == 416) {
                // 已下载完整
                listener.start(done);
                listener.complete(file.getAbsolutePath());
                return;
            }
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                listener.fail(status, "下载失败 " + status);
                return;
            }
            // A 200 reply means the server ignored Range and sent the whole file, so the file is
            // rewritten from zero instead of appended to.
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            // The content length counts only the bytes in this reply, so total is the full size.
            // For example, 3 MB on disk plus a 5 MB partial reply gives 8 MB.
            long total = done + connection.getContentLength();
            listener.start(total);
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int lastMb = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked before each write, so a cancelled download stops without telling the
                    // listener anything.
                    if (stop.get()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // The first chunk always reports, because lastMb starts at -1. After that,
                    // loading fires once each time done crosses a megabyte boundary.
                    if ((int) (done / MB) != lastMb) {
                        lastMb = (int) (done / MB);
                        listener.loading(lastMb);
                    }
                }
            }
            if (stop.get()) {
                return;
            }
            // The stream ended early. The partial file stays on disk, so the next call resumes
            // from it.
            if (done < total) {
                listener.loadfail("下载中断");
                return;
            }
            listener.complete(file.getAbsolutePath());
        } catch (Exception e) {
            SmallLog.show("UpdateModel", "download error " + e.getMessage());
            // Exceptions caused by cancel's disconnect stay silent, because the flag is already
            // set by then.
            if (!stop.get()) {
                listener.loadfail(String.valueOf(e.getMessage()));
            }
        } finally {
            // The field is cleared only if it still holds this download's connection, so a newer
            // download's connection is not lost.
            if (this.connection == connection) {
                this.connection = null;
            }
        }
    }
}
