/*
 * Signals that the update flow has ended; it carries no result data.
 */
package com.jaltano.bnsmallsdk.small;

/**
 * 更新流程结束回调
 */
public interface OnUpdateListener {

    void result();
}
