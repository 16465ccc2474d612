/*
 * Resolves layout, id, style and drawable resource ids by name within the context's own package.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

/***
 * 按名字查找资源id（名字见BnR）
 */
public class UIManager {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists, so callers must check the
        // result before using it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
