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

/**
 * 安装包下载：保存到 update/md5(url)，已下载的部分用Range续传，进度以MB为单位
 */
public class UpdateModel {

    private static final int MB = 1024 * 1024;

    private final Context context;
    private volatile boolean stop;
    private volatile HttpURLConnection connection;

    public UpdateModel(Context context) {
        this.context = context;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public void cancel() {
        stop = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    public void update(final String url, final DownloadListener listener) {
        stop = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, listener);
            }
        }).start();
    }

    private void download(String url, DownloadListener listener) {
        File file = new File(FileUtils.getOutsideFilePath(context, Constant.FILENAME_UPDATE), HashUtils.md5(url));
        long done = file.length();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = connection.getResponseCode();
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
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long total = done + connection.getContentLength();
            listener.start(total);
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int lastMb = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (stop) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if ((int) (done / MB) != lastMb) {
                        lastMb = (int) (done / MB);
                        listener.loading(lastMb);
                    }
                }
            }
            if (stop) {
                return;
            }
            if (done < total) {
                listener.loadfail("下载中断");
                return;
            }
            listener.complete(file.getAbsolutePath());
        } catch (Exception e) {
            SmallLog.show("UpdateModel", "download error " + e.getMessage());
            if (!stop) {
                listener.loadfail(String.valueOf(e.getMessage()));
            }
        } finally {
            connection = null;
        }
    }
}
