/*
 * Reads the device advertising id and its enabled flag by binding the Google Play services
 * advertising-id service and sending raw Binder transactions built from Parcels. The two public
 * async methods run the blocking private readers on an AsyncTask background thread and hand the
 * result to the listener on the main thread. Both readers hold one shared lock, refuse to run on
 * the main looper, and get the binder through getBinder. getBinder binds the service and waits on
 * a semaphore that the connection callback releases. The binder is kept in a static field that
 * onServiceDisconnected clears.
 */
package com.linecorp.pion.promotion.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * It retrieves AdvertisingId
 *
 *
 */
public class PromotionAdvertisingId {
    private static final String TAG = "PION_AdvertisingId";
    /**
     * Lock shared by the id reader and the enabled reader, so their bind, transact and unbind
     * steps never interleave.
     */
    private static Object object = new Object();
    /**
     * Written by the connection callback and read by getBinder; while it is non-null, getBinder
     * reuses it without binding again.
     */
    private static IBinder binder = null;
    private static final String GOOGLE_GMS_INTENT = "com.google.android.gms.ads.identifier.service.START";
    private static final String GOOGLE_GMS_PACKAGE = "com.google.android.gms";
    private static final String AD_INTERFACE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * AdvertisingIdListener
     * @param <T>
     */
    public interface OnAdInfoListener<T> {
        void onResult(T value);
    }

    private static AdvertisingConnection connection = new AdvertisingConnection();

    private static final class AdvertisingConnection implements ServiceConnection {
        /**
         * Starts with zero permits; each onServiceConnected adds one, and getBinder takes it to
         * learn that the binder field has been set.
         */
        private static Semaphore semaphore = new Semaphore(0);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is stored before the release, so the thread woken by tryAcquire reads the
            // new value.
            binder = service;
            semaphore.release();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }

        public Semaphore getSemaphore() {
            return semaphore;
        }
    }

    /**
     * Bind the google play advertising id service.
     * Waits up to 500 ms for the connection.
     *
     * @param context
     * @return the service binder, or null if it could not be bound.
     */
    private static IBinder getBinder(Context context) {
        IBinder asBinder = null;
        if (null != binder) {
            asBinder = binder;
        } else {
            Intent intent = new Intent(GOOGLE_GMS_INTENT);
            intent.setPackage(GOOGLE_GMS_PACKAGE);

            try {
                // A connection that arrived after an earlier wait timed out left a permit, which
                // is dropped so the wait below is for this bind.
                connection.getSemaphore().drainPermits();
                // A false result means the service could not be bound, and null is returned
                // without waiting.
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    if (connection.getSemaphore() == null) {
                        return asBinder;
                    }
                    // If no connection callback arrives within 500 ms, asBinder stays null and the
                    // caller treats the service as unavailable.
                    if (connection.getSemaphore().tryAcquire(500, TimeUnit.MILLISECONDS)) {
                        asBinder = binder;
                    }
                } else {
                    asBinder = null;
                }
            } catch (Exception e) {
                Log.e(TAG, e + "");
                e.printStackTrace();
                asBinder = null;
            }
        }

        return asBinder;
    }

    /**
     * Get AdvertisingId.
     * This api bind google play service.
     *
     * @param context
     * @return if return value is "" then disable AdvertisingId.
     */
    private static String getASIdentifier(Context context) {
        synchronized (object) {
            // ServiceConnection callbacks are delivered on the main thread, so waiting here on the
            // main looper would block the callback until the timeout; the method returns "" at
            // once instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return "";
            }

            try {
                if(null != getBinder(context)) {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    String id;
                    try {
                        // The request carries only the interface token. readException rethrows a
                        // failure reported by the service, and the outer catch turns it into "".
                        data.writeInterfaceToken(AD_INTERFACE_NAME);
                        getBinder(context).transact(1, data, reply, 0);
                        reply.readException();
                        id = reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }

                    return id;
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                // This runs after every attempt inside the try, including the early "" returns. It
                // clears the cached binder and unbinds, so the next call binds afresh.
                connection.onServiceDisconnected(null);
                context.unbindService(connection);
            }
        }
    }

    /**
     * Read the enabled flag from the advertising id service.
     * @param context
     * @return the flag reported by the service, false if it could not be read.
     */
    private static boolean getASIdentifierEnabled(Context context) {
        synchronized (object) {
            boolean enabled = false;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return enabled;
            }

            try {
                if(null != getBinder(context)) {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // The enabled request adds the int argument 1 after the token; any
                        // non-zero int in the reply is read as true.
                        data.writeInt(1);
                        getBinder(context).transact(2, data, reply, 0);
                        reply.readException();
                        enabled = reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } else {
                    return enabled;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return enabled;
            }

            return enabled;
        }
    }

    /**
     * The listener receives the flag in onPostExecute on the main thread; false covers both a
     * disabled flag and a failed read.
     */
    public static void getASIdentifierEnabledAsyc(final Context context, final OnAdInfoListener<Boolean> listener) {
        new AsyncTask<Void, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return getASIdentifierEnabled(context);
            }

            @Override
            protected void onPostExecute(Boolean value) {
                listener.onResult(value);
            }
        }.execute();
    }

    /**
     * The listener receives the id on the main thread; an empty string means no id was obtained.
     */
    public static void getASIdentifierAsyc(final Context context, final OnAdInfoListener<String> listener) {
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return getASIdentifier(context);
            }

            @Override
            protected void onPostExecute(String value) {
                listener.onResult(value);
            }
        }.execute();
    }
}
