/*
 * Collects the runtime permissions an app needs, merging the caller's list with the "permissions"
 * array of a JSON asset file. It reports through one pending ICallBack whether all of them are
 * granted. onRequestRunPermission builds the set and asks the system for the missing ones, and the
 * activity then forwards onRequestPermissionsResult and onResume here. A denial reports CODE_ERROR
 * with the missing list and opens the app's settings page; onResume later rechecks and reports
 * CODE_SUCCESS once everything is granted. The set, the callback and the settings flag are shared
 * state on the instance from getInstance.
 */
package com.jaltano.bnsmallsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.jaltano.bnsmallsdk.small.Constant;
import com.jaltano.bnsmallsdk.small.ICallBack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 运行时权限：调用方的权限组加上配置文件中的权限，全部授予后回调1
 */
public class PermissionManager {

    /**
     * Matched in onRequestPermissionsResult so that results of other requests made by the same
     * activity are ignored.
     */
    private static final int REQUEST_CODE = 1001;
    private static PermissionManager permissionManager;

    /**
     * Ordered and free of duplicates: a permission named both by the caller and by the config file
     * is requested and checked once.
     */
    private final Set<String> permissions = new LinkedHashSet<>();
    private ICallBack callBack;
    // 已跳转到系统设置页，onResume时重新检查
    private boolean toSettings = false;

    public static PermissionManager getInstance() {
        if (permissionManager == null) {
            synchronized (PermissionManager.class) {
                if (permissionManager == null) {
                    permissionManager = new PermissionManager();
                }
            }
        }
        return permissionManager;
    }

    /**
     * Each call resets all state of any earlier request and replaces its callback. A null caller
     * list is allowed, and then only the config file counts.
     */
    public void onRequestRunPermission(Activity activity, List<String> versions, ICallBack back) {
        callBack = back;
        toSettings = false;
        permissions.clear();
        if (versions != null) {
            permissions.addAll(versions);
        }
        permissions.addAll(readConfig(activity));
        List<String> missing = getMissing(activity);
        if (missing.isEmpty()) {
            result(Constant.CODE_SUCCESS, null);
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Recomputes the status from checkSelfPermission over the whole set instead of reading
     * grantResults, so permissions granted earlier also count.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callBack == null) {
            return;
        }
        List<String> missing = getMissing(activity);
        if (missing.isEmpty()) {
            result(Constant.CODE_SUCCESS, null);
            return;
        }
        // 用户拒绝：引导去系统设置页授予，返回时在onResume中重新检查
        toSettings = true;
        // The callback stays registered after an error, so the later success found by onResume
        // still reaches it.
        result(Constant.CODE_ERROR, missing);
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity) {
        // Does nothing unless a denial sent the user to settings and the request is still pending.
        if (!toSettings || callBack == null) {
            return;
        }
        List<String> missing = getMissing(activity);
        if (missing.isEmpty()) {
            toSettings = false;
            result(Constant.CODE_SUCCESS, null);
        }
    }

    /**
     * Only success drops the callback, so a request gets at most one success. The payload is an
     * empty object on success; when permissions are missing it holds a message and a permissions
     * array.
     */
    private void result(int code, List<String> missing) {
        ICallBack back = callBack;
        if (code == Constant.CODE_SUCCESS) {
            callBack = null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (missing != null) {
                jsonObject.put(Constant.MSG, "缺少权限");
                jsonObject.put("permissions", new JSONArray(missing));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (back != null) {
            back.result(code, jsonObject);
        }
    }

    private List<String> getMissing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private List<String> readConfig(Activity activity) {
        List<String> list = new ArrayList<>();
        // The \A delimiter makes next() return the whole file. An empty file falls back to "{}",
        // which yields no entries.
        try (InputStream in = activity.getAssets().open(Constant.PATH_permission_config);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray array = new JSONObject(scanner.hasNext() ? scanner.next() : "{}").optJSONArray("permissions");
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            // A missing asset or bad JSON is only logged, and the entries read before the failure
            // are returned.
            SmallLog.show("PermissionManager", "read permission config error " + e.getMessage());
        }
        return list;
    }
}
