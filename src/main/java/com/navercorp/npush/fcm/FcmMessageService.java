/*
 * Passes each incoming Firebase message on to the app's own push service as an intent. The service
 * is found by the class name in FcmSettings, and the message reaches it only through that intent.
 */
package com.navercorp.npush.fcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.navercorp.npush.FcmBaseIntentService;
import com.navercorp.npush.FcmSettings;

import java.util.Map;

/**
 * Takes each remote message from Firebase messaging and hands its data to the app's intent service
 * as a RECEIVE intent, in the "fcm_bundle" extra.
 */
public class FcmMessageService extends FirebaseMessagingService {

    private static final String ACTION_RECEIVE = "com.navercorp.npush.fcm.intent.RECEIVE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        // Only the data payload is copied, each pair as a string in the bundle; any notification
        // part is not passed on.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.putExtra("fcm_bundle", bundle);
        // The service itself is the Context used to start the app's intent service.
        FcmBaseIntentService.runIntentInService(this, intent,
                FcmSettings.getIntentServiceClassName(this));
    }
}
