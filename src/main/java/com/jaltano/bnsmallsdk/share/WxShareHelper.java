/*
 * Holds, for the whole process, one flag recording whether a share has handed off to WeChat. The
 * flag is read and written through a lazily created singleton.
 */
package com.jaltano.bnsmallsdk.share;

/**
 * 记录是否已经跳转到微信分享
 */
public class WxShareHelper {

    private static WxShareHelper wxShareHelper;
    /**
     * Marked volatile so that a value written on one thread is visible to readers on other
     * threads.
     */
    private volatile boolean isToWx = false;

    public static WxShareHelper getInstance() {
        if (wxShareHelper == null) {
            synchronized (WxShareHelper.class) {
                if (wxShareHelper == null) {
                    wxShareHelper = new WxShareHelper();
                }
            }
        }
        return wxShareHelper;
    }

    public boolean getIsToWx() {
        return isToWx;
    }

    public void setIsToWx(boolean isToWx) {
        this.isToWx = isToWx;
    }
}
