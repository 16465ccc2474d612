/*
 * Callback that receives one result as an integer code and message.
 */
package com.jaltano.bnsmallsdk.ad;

public interface OnBannerAdResult {

    void result(int code, String msg);
}
