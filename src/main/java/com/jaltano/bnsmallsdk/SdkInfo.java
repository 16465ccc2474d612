/*
 * A lazily created singleton that holds two string keys. getInstance creates the instance on the
 * first call, under a lock on the class, and returns that same instance afterwards. The public
 * field can also be assigned directly.
 */
package com.jaltano.bnsmallsdk;

public class SdkInfo {

    /** 用户信息 */
    public static String NATIVE_USER_URI = "userinfo";
    /** 时间 */
    public static String NATIVE_DUR = "dur";

    public static SdkInfo sdkInfo;

    public static SdkInfo getInstance() {
        if(sdkInfo == null){
            synchronized (SdkInfo.class){
                if(sdkInfo == null){
                    sdkInfo = new SdkInfo();
                }
            }
        }
        return sdkInfo;
    }

}
