/*
 * Reports the share type, result code, extra and message.
 */
package com.jaltano.bnsmallsdk.share;

public interface BnShareCallBack {

    void result(String type, int code, String extra, String msg);
}
