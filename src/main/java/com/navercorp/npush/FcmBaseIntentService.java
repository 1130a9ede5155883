/*
 * Base service for FCM registration and message intents. runIntentInService caches the sender id,
 * takes a shared 200 ms partial wake lock under LOCK, then starts the named service class.
 * onHandleIntent sends REGISTRATION and RECEIVE actions to the subclass callbacks. Its finally
 * block releases the lock every time, and closes it once an unregistration has been seen. The
 * wrapper, the isUnregistered flag and the sender id are static, so all instances and callers
 * share them.
 */
package com.navercorp.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.navercorp.npush.fcm.FcmConstants;
import com.navercorp.npush.fcm.FcmInstanceHelper;

public abstract class FcmBaseIntentService extends IntentService {

	public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".FcmIntentService";
	
	/**
	 * Milliseconds passed to WakeLockWrapper.acquire(long), after which the lock is released even
	 * if the service never runs.
	 */
	private static final int WAKELOCK_TIMEOUT = 200;
	private static final String WAKELOCK_KEY = "FCM_BASE";
    private static WakeLockWrapper wakeLockWrapper;
    /**
     * Set by the latest REGISTRATION intent. When true, the finally block closes and nulls the
     * wrapper, so the next runIntentInService builds a new one.
     */
    private static boolean isUnregistered = false;

	/**
	 * Uses the class object as the monitor, the same one that static synchronized methods of this
	 * class would lock.
	 */
	private static final Object LOCK = FcmBaseIntentService.class;
	private static String mSenderId;
	
    protected FcmBaseIntentService() {
		// Becomes the worker thread name, e.g. "IntentService-DynamicSenderIds" until mSenderId
		// has been cached by runIntentInService.
		this(getName("DynamicSenderIds"));
	}

	protected FcmBaseIntentService(String senderId) {
		super(senderId);
	}
	
    private static String getName(String senderId) {
        String name = "IntentService-" + (mSenderId != null ? mSenderId : senderId);
        FcmLogger.verbose("[FcmBaseIntentService] Intent service name: " + name);
        return name;
    }

	protected abstract void onMessage(Context context, Intent data, String message);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String error, int type);

    protected abstract void onRegistered(Context context, String pushId);

    protected abstract void onUnregistered(Context context, String pushId);

    protected void onEvent(Context context, Intent data) {
    }
	
	public static void runIntentInService(Context context, Intent intent,
	                                      String className) {
		try {
		    // Fetched only once and kept statically, so later service instances take it into their
		    // thread name.
		    if (mSenderId == null) {
                mSenderId = FcmInstanceHelper.getFcmSenderId(context);
            }
		    
			// Concurrent callers must end up sharing one wrapper, and the worker thread cannot close
			// it between building and acquiring.
			synchronized (LOCK) {
				if(wakeLockWrapper == null){
					wakeLockWrapper = WakeLockWrapper.getWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
				}
				if(wakeLockWrapper != null) {
					//TODO : Check what happen without wake lock
					wakeLockWrapper.acquire(WAKELOCK_TIMEOUT);
				}
			}
			// An explicit class target sends the intent to the given service whatever its action
			// is.
			intent.setClassName(context,className);
			context.startService(intent);
		} catch (Exception e) {
			FcmLogger.error("[FcmBaseIntentService] ", e);
			if (wakeLockWrapper != null) {
			    wakeLockWrapper.release();
            }
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Context context = getApplicationContext();
			String action = intent.getAction();

			// A null action throws here. The exception is logged below, and the finally block
			// still releases the lock.
			if (action.equals("com.navercorp.npush.fcm.intent.REGISTRATION")) {
			    boolean fail = intent.getBooleanExtra("fail", false);
			    if (!fail) {
			        String pushId = intent.getStringExtra("registration_id");
			        boolean unregistered = intent.getBooleanExtra("unregistered", false);
			        if (unregistered) {
	                    onUnregistered(context, pushId);
	                    isUnregistered = true;
	                } else {
	                    onRegistered(context, pushId);
	                    isUnregistered = false;
	                }
			    } else {
			        // On failure the error text comes from "exception", and the type falls back to
			        // the FailType.DEFAULT value when "type" is absent.
			        String error = intent.getStringExtra("exception");
			        int typeCode = intent.getIntExtra("type",
                            FcmConstants.FailType.DEFAULT.getValue());
                    onError(context, error, typeCode);
			    }
			} else if (action.equals("com.navercorp.npush.fcm.intent.RECEIVE")) {
			    Bundle fcmBundle = intent.getBundleExtra("fcm_bundle");
			    // A missing "fcm_bundle" extra throws here, and the exception is logged without
			    // calling onMessage.
			    String message = fcmBundle.getString("content");
				onMessage(context, intent, message);
			}
		} catch (Exception e) {
			FcmLogger.error("[FcmBaseIntentService] ", e);
		} finally {
	        // Runs for every handled intent, so each acquire in runIntentInService gets a matching
	        // release.
	        synchronized (LOCK) {
                if (wakeLockWrapper != null) {
                    wakeLockWrapper.release();
                    if (isUnregistered) {
                        FcmLogger.d("[FcmBaseIntentService] FCM Unregistered.. Terminates the WakeLock handaler");
                        wakeLockWrapper.close();
                        wakeLockWrapper = null;
                    }
                } else {
                    FcmLogger.error("[FcmBaseIntentService] Wakelock reference is null");
                }
            }
		}

	}

	/**
	 * Returns the first non-null extra, checking "message", "payload", "msg" and "content" in that
	 * order. Returns null for a null intent or when none of them is present.
	 */
	static String getPayloadMessage(Intent intent) {
		String message = null;
		if (intent != null) {
			message = intent.getStringExtra("message");
			if (null == message) {
				message = intent.getStringExtra("payload");
			}
			if (null == message) {
				message = intent.getStringExtra("msg");
			}
			if (null == message) {
				message = intent.getStringExtra("content");
			}
		}
		return message;
	}
}
