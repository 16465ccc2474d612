/*
 * Reports the result code and message of a shown ad request.
 */
package com.jaltano.bnsmallsdk.ad;

public interface BnShowAdCallBack {

    void result(BnAdEntity bnAdEntity, int code, String msg);
}
