package com.navercorp.npush;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

/**
 * Shared wake lock with a timed auto-release. Without the WAKE_LOCK permission every field stays
 * null, and acquire and release do nothing.
 */
public class WakeLockWrapper {

    private PowerManager pm;
    private PowerManager.WakeLock wakeLock = null;
    private HandlerThread wakeLockHandlerThread;
    private Handler wakeLockHandler;
    
    private static WakeLockWrapper wakeLockWrapper = null;
    
    WakeLockWrapper(Context ctx, int flags, String tag){
        if(hasWakeLockPermission(ctx)) {
            pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(flags, tag);
            wakeLockHandlerThread = new HandlerThread("FCM_WakeLock");
            wakeLockHandlerThread.start();
            wakeLockHandler = new Handler(wakeLockHandlerThread.getLooper());
        }
    }
    
    /**
     * Release wakelock and stop ThreadHandler
     */
    public void close() {
        if (wakeLockHandlerThread != null) {
            // A quit thread cannot run a pending mReleaser, so a timed lock is released here.
            release();
            wakeLockHandlerThread.quit();
            // Clearing the singleton lets the next getWakeLock build a wrapper with a live handler
            // thread, because a quit thread cannot run mReleaser.
            wakeLockWrapper = null;
        }
    }
    
    public static synchronized WakeLockWrapper getWakeLock(Context ctx, int flags, String tag) {
        if(wakeLockWrapper == null) {
            wakeLockWrapper = new WakeLockWrapper(ctx, flags, tag);
        }
        return wakeLockWrapper;
    }

    public static synchronized boolean hasWakeLockPermission(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        return (PackageManager.PERMISSION_GRANTED == packageManager
                .checkPermission("android.permission.WAKE_LOCK", ctx.getPackageName()));
    }

    /**
     * Acquire wakelock if the screen is off and it is not already held.
     */
    public synchronized void acquire() {
        if(isAvailable() && isWakeLockAvailable()){
            wakeLock.acquire();
            FcmLogger.warn("[FcmBaseIntentService] WakeLock : Acquiring wakelock");
        }
    }

    /**
     * Acquire wakelock
     * 
     * @param timeoutInMillis In Millis, Acquire wakelock for given time, 
     *                        if the screen is off and the wakelock is not already held.
     */
    public synchronized void acquire(long timeoutInMillis) {
        // TODO : what if acquired by other? need to pass flag
        // TODO : what if pm.isScreenOn? need to do something other than just skipping;
        if(isAvailable() && isWakeLockAvailable()){
            // Acquires with no timeout and relies on mReleaser, posted below, to release after
            // timeoutInMillis. A lock already held, or a screen that is on, skips this step.
            wakeLock.acquire();
            FcmLogger.warn("[FcmBaseIntentService] WakeLock : Acquiring wakelock");
            wakeLockHandler.postDelayed(mReleaser, timeoutInMillis);
        }
    }

    /**
     * Release wakelock
     */
    public synchronized void release() {
        if(wakeLockHandler != null && wakeLock != null){
            try {
                // Cancels any pending timed release, so it cannot later release a lock taken after
                // this call.
                wakeLockHandler.removeCallbacks(mReleaser);
                // Releasing a lock that is not held throws, so the lock is checked first.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                    FcmLogger.warn("[FcmBaseIntentService] WakeLock : Releasing wakelock");
                }
            } catch (Exception e) {
                FcmLogger.e(e);
            }
        }
    }

    /**
     * @return <code>True</code> if WakeLock exists and not held.
     */
    private synchronized boolean isWakeLockAvailable() {
        return wakeLock != null && !wakeLock.isHeld();
    }
    
    /**
     * @return <code>True</code> if the PowerManager exists and the screen is off.
     */
    private synchronized boolean isAvailable() {
        // The lock is only wanted while the screen is off.
        return pm != null && !pm.isScreenOn();
    }
    
    Runnable mReleaser = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler thread. release() is synchronized, so it cannot interleave with
            // acquire().
            release();
        }
    };
}
