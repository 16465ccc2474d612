/*
 * Starts Bugly crash reporting with an id read from manifest meta-data, and later tags reports
 * with the current uid. setUid does nothing unless init succeeded.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.basecompose.utils.ManifestUtils;
import com.jaltano.bnsmallsdk.small.BnSmallManager;
import com.jaltano.bnsmallsdk.small.Constant;
import com.tencent.bugly.crashreport.CrashReport;

/***
 * Bugly崩溃上报
 */
public class BuglyUtils {

    private static boolean isInit = false;

    public static void init(Context context) {
        try {
            // If the manifest has no meta-data, this throws and is handled by the catch below.
            Object buglyId = ManifestUtils.getApplicationInfo().metaData.get(Constant.BN_SMALL_BUGLY_ID);
            if (buglyId == null || TextUtils.isEmpty(buglyId.toString())) {
                SmallLog.show("BuglyUtils", "bugly id is null");
                return;
            }
            CrashReport.initCrashReport(context, buglyId.toString(), false);
            isInit = true;
        } catch (Throwable e) {
            SmallLog.show("BuglyUtils", "init bugly error " + e.getMessage());
        }
    }

    public static void setUid() {
        String uid = BnSmallManager.getInstance().getUid();
        // An empty uid is skipped, so a blank user id is never set.
        if (isInit && !TextUtils.isEmpty(uid)) {
            CrashReport.setUserId(uid);
        }
    }
}
