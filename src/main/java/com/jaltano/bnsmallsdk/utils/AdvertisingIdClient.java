/*
 * Reads the advertising id by binding to the Google Play services identifier service and making
 * one raw Binder call. The connection callback passes the IBinder to the waiting caller through a
 * one-slot queue, and the caller blocks for up to 10 seconds. After a successful bind, the service
 * is unbound on every exit path.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/***
 * 从Google Play服务读取广告id（阻塞，勿在主线程调用）
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Throws NameNotFoundException when the Play Store package is absent, before any bind is
        // attempted.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        // With capacity 1, offer drops any extra connect callback instead of blocking.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Runs on the main thread, so getAdvertisingIdInfo must be called from another
                // thread; otherwise poll times out.
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service not found");
        }
        try {
            // Returns null after 10 seconds without a connection; the next line turns that into an
            // exception.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("advertising id service timeout");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Sends transaction 1 with the interface token. The reply is read as an exception
                // status followed by one string.
                binder.transact(1, data, reply, 0);
                // Rethrows any exception that the service wrote into the reply.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Unbinds on timeout and on failure as well as on success.
            context.unbindService(connection);
        }
    }
}
