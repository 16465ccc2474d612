/*
 * Result callback that carries an integer code and a JSON payload.
 */
package com.jaltano.bnsmallsdk.small;

import org.json.JSONObject;

/**
 * 结果回调：code加数据
 */
public interface ICallBack {

    void result(int code, JSONObject jsonObject);
}
