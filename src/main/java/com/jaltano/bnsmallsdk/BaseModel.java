/*
 * Builds request signatures and formats network error text. getSign joins the parameters in
 * ascending key order as key^value, appends the secret held by BnSmallManager, and returns the MD5
 * digest from HashUtils.
 */
package com.jaltano.bnsmallsdk;

import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.utils.HashUtils;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class BaseModel {


    public static String getSign(Map<String, Object> signParams) {

        // 将请求参数根据key进行升序处理
        String key = "";
        SortedSet<String> sortedSet = new TreeSet<String>(signParams.keySet());
        for (String item : sortedSet) {
            // Pairs are joined with no separator, so {b=2, a=1} gives a^1b^2 before the secret is
            // added.
            key += item + "^" + signParams.get(item);
        }
        key += BnSmallManager.getInstance().getSecret();
        return HashUtils.md5(key);
    }

    /***
     *  获取网络错误信息
     * @param errorCode
     * @param msg
     * @return
     */
    public static String getHttpErrorMsg(int errorCode, String msg) {
        return "[" + errorCode + "] " + msg;
    }
}
