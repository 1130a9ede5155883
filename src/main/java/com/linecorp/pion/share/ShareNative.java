/*
 * Keeps one Activity in static fields and relays its lifecycle callbacks and activity results to
 * native methods, but only while the started flag is true. Work meant for the UI thread goes
 * through runAction, which posts it to the activity when one is set and otherwise queues it in
 * lostActions under mainActivityMutex. onResume drains that queue onto the UI thread before
 * reporting the resume to native code, so queued actions run once an activity is back. All state
 * is static, so every caller shares the same activity, flag and request code.
 */
package com.linecorp.pion.share;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Iterator;

public class ShareNative {
    private static final String TAG = ShareNative.class.getSimpleName();

    /**
     * Guards lostActions between runAction, which may add from any thread, and onResume, which
     * drains it.
     */
    public static Object mainActivityMutex = new Object();
    private static boolean started = false;
    private static Activity activity = null;
    /**
     * Actions that arrived while no activity was set; replayed and emptied by onResume.
     */
    private static ArrayList<Runnable> lostActions = new ArrayList<Runnable>();
    /**
     * Only stored for callers to read back; this class does not use it when starting intents.
     */
    private static int osShareRequestCode = 0;

    public static Activity getActivity() {
        return ShareNative.activity;
    }

    public static void setActivity(Activity activity) {
        ShareNative.activity = activity;
    }

    public static int getOSShareRequestCode() {
        return ShareNative.osShareRequestCode;
    }

    public static void setOSShareRequestCode(int requestCode) {
        ShareNative.osShareRequestCode = requestCode;
    }

    public static Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    public static void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN and every higher level are reported as entering background.
        if (started() && level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            nativeOnActivityEnterBackground();
        }
    }

    public static void onPause() {
        if (started()) {
            nativeOnActivityPaused();
        }
    }

    public static void onResume() {
        if (started()) {
            ArrayList<Runnable> lostActions;
            synchronized (ShareNative.mainActivityMutex) {
                // Copies and clears under the lock, then posts outside it, so actions added
                // meanwhile wait for the next resume instead of being lost, and the lock is not
                // held while posting. This needs activity to be set whenever started() is true.
                lostActions = new ArrayList<Runnable>(getLostActions());
                ShareNative.clearLostActions();
            }

            Iterator<Runnable> itr = lostActions.iterator();
            while (itr.hasNext()) {
                activity.runOnUiThread(itr.next());
            }

            // If onResume is called on the UI thread, Activity.runOnUiThread runs each action at
            // once, so they finish before this call; from another thread they are only posted.
            nativeOnActivityResume();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (started()) {
            nativeOnActivityResult(requestCode, resultCode, data);
        }
    }

    public static void startIntent(Intent intent, int requestCode) {
        // Calls startActivityForResult on the caller's thread and needs activity set;
        // startIntentOnUiThread posts the same call to the UI thread instead.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
        activity.runOnUiThread(new Runnable() { public void run() {
            activity.startActivityForResult(intent, requestCode);
        } });
    }

    public static boolean started() {
        return started;
    }

    private static void setStarted(boolean tf) {
        started = tf;
    }

    private static ClassLoader getClassLoader() {
        return activity.getClassLoader();
    }

    private static Resources getResources() {
        return activity.getResources();
    }

    private static AssetManager getAssets() {
        return activity.getAssets();
    }

    private static ArrayList<Runnable> getLostActions() {
        return lostActions;
    }

    private static void clearLostActions() {
        lostActions.clear();
    }

    private static boolean runAction(Runnable action) {
        if (activity == null) {
            synchronized (mainActivityMutex) {
                lostActions.add(action);
            }
        } else {
            activity.runOnUiThread(action);
        }

        // True means the action was handed to the activity; false means it was queued for the next
        // onResume.
        return (activity != null);
    }

    private static void runOnUiThread(final long id) {
        ShareNative.runAction(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when the runnable runs, not when it is queued, so a callback
                // id that runs after started turns false is dropped.
                if (started()) {
                    nativeOnAndroidUiThread(id);
                }
            }
        });
    }

    /**
     * Implemented in native code bound through JNI; each one is reached only behind a started()
     * check in this class.
     */
    private static native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
    private static native void nativeOnActivityResume();
    private static native void nativeOnActivityPaused();
    private static native void nativeOnActivityEnterBackground();
    private static native void nativeOnAndroidUiThread(long callbackId);
}
