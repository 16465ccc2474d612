/*
 * Callback that receives an integer result code and a JSON payload through cannelResult.
 */
package com.jaltano.sdk;

import org.json.JSONObject;

/**
 * 渠道结果回调
 */
public interface QDCallBack {

    void cannelResult(int code, JSONObject data);
}
