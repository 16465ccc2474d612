/*
 * Callback that receives a share outcome: the app id, the share type, a result text and a message.
 */
package com.jaltano.bnsmallsdk.share;

public interface OnShareLitsener {

    void result(String appId, int type, String shareResult, String msg);
}
