/*
 * Reports a download's outcome: an error text on failure, or the saved file path on success.
 */
package com.jaltano.bnsmallsdk.small;

/**
 * 下载回调
 */
public interface DownloadResult {

    void dlFail(String error);

    void dlSuccess(String path);

}
