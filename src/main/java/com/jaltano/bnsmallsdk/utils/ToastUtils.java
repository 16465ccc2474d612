/*
 * Shows short toasts from any thread by posting them to the main looper, using the context stored
 * by init.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void show(final String msg) {
        // Toasts are silently dropped until init has run.
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
