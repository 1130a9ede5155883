/*
 * Runs the Firebase token work for the push library and records its state in private preferences.
 * getFcmTokenInBackground stores the sender id before it fetches, and deleteFcmTokeInBackground
 * reads that id back, so a deletion relies on an earlier fetch. Each worker thread builds one
 * REGISTRATION intent. The intent holds either the token or the failure extras, and it is passed
 * to FcmBaseIntentService for the service class that FcmSettings names.
 */
package com.navercorp.npush.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.navercorp.npush.FcmBaseIntentService;
import com.navercorp.npush.FcmLogger;
import com.navercorp.npush.FcmSettings;

/**
 * Keeps the sender id and the token, asks Firebase messaging for a token or its deletion on a
 * worker thread, and hands each result to the app's intent service as a REGISTRATION intent.
 */
public class FcmInstanceHelper {

    /**
     * If any of these names changes, the getters no longer find values that were already stored.
     */
    private static final String PREF_NAME = "com.nhn.android.fcm";
    private static final String KEY_SENDER_ID = "senderId";
    private static final String KEY_REGISTRATION_ID = "registrationId";

    /**
     * Every intent this class delivers, success or failure, has this action; only the extras
     * differ.
     */
    private static final String ACTION_REGISTRATION = "com.navercorp.npush.fcm.intent.REGISTRATION";
    /**
     * The same scope goes to getToken and deleteToken, so the deletion targets the token that the
     * fetch made.
     */
    private static final String SCOPE = "FCM";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null until getFcmTokenInBackground has stored a sender id.
     */
    public static String getFcmSenderId(Context context) {
        return getPreferences(context).getString(KEY_SENDER_ID, null);
    }

    /**
     * The token of the last successful registration, or null after unregistering.
     */
    public static String getFcmRegistrationId(Context context) {
        return getPreferences(context).getString(KEY_REGISTRATION_ID, null);
    }

    public static void getFcmTokenInBackground(Context context, final String senderId) {
        // The application context is kept rather than the caller's, because the thread outlives
        // this call.
        final Context appContext = context.getApplicationContext();
        // commit writes before the thread starts, so a deletion requested right after this call
        // already sees the sender id.
        getPreferences(appContext).edit().putString(KEY_SENDER_ID, senderId).commit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_REGISTRATION);
                try {
                    // getToken blocks on the network, so it runs on this worker thread and never
                    // on the caller's.
                    String token = FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(appContext))
                            .getToken(senderId, SCOPE);
                    FcmLogger.d("[FcmInstanceHelper] Token : " + token);
                    // The token is stored before delivery, so getFcmRegistrationId already returns
                    // it when the service handles the intent.
                    getPreferences(appContext).edit().putString(KEY_REGISTRATION_ID, token).commit();
                    intent.putExtra("registration_id", token);
                } catch (Exception e) {
                    FcmLogger.error("[FcmInstanceHelper] getToken failed", e);
                    // Any exception, not only an I/O one, becomes failure extras.
                    putFail(intent, e);
                }
                // Reached on both paths, so each call delivers exactly one intent.
                deliver(appContext, intent);
            }
        }, "FcmGetToken").start();
    }

    public static void deleteFcmTokeInBackground(Context context) {
        final Context appContext = context.getApplicationContext();
        // Read on the caller's thread before the worker starts; senderId is null if no fetch ever
        // stored one.
        final String senderId = getFcmSenderId(appContext);
        // The old token is captured first because it is removed below but still reported in the
        // intent.
        final String token = getFcmRegistrationId(appContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_REGISTRATION);
                try {
                    FirebaseInstanceId.getInstance(FirebaseApp.initializeApp(appContext))
                            .deleteToken(senderId, SCOPE);
                    // Removed only after deleteToken returns, so a failed deletion keeps the
                    // stored token.
                    getPreferences(appContext).edit().remove(KEY_REGISTRATION_ID).commit();
                    intent.putExtra("registration_id", token);
                    intent.putExtra("unregistered", true);
                } catch (Exception e) {
                    FcmLogger.error("[FcmInstanceHelper] deleteToken failed", e);
                    putFail(intent, e);
                }
                deliver(appContext, intent);
            }
        }, "FcmDeleteToken").start();
    }

    private static void putFail(Intent intent, Exception e) {
        intent.putExtra("fail", true);
        // getMessage may be null, and the extra then holds null.
        intent.putExtra("exception", e.getMessage());
        // DEFAULT is the only failure type, with value 0.
        intent.putExtra("type", FcmConstants.FailType.DEFAULT.getValue());
    }

    private static void deliver(Context context, Intent intent) {
        FcmBaseIntentService.runIntentInService(context, intent,
                FcmSettings.getIntentServiceClassName(context));
    }
}
