/*
 * Callback contract through which a download reports its start with a length, its progress, the
 * finished path, and failures.
 */
package com.jaltano.basecompose.network;

/**
 * 下载进度回调
 */
public interface DownloadListener {

    void start(long length);

    void loading(int progress);

    void complete(String path);

    void fail(int code, String msg);

    void loadfail(String msg);
}
