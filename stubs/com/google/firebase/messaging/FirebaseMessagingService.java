// Stand-in for Firebase messaging's service (com.google.firebase.messaging.FirebaseMessagingService;
// the Firebase SDK needs Google Play services, which this project can't have): started with a
// message's intent, as Firebase starts it through the MESSAGING_EVENT filter, it turns the intent
// into a RemoteMessage and hands it to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any intent becomes a message, whatever its action; Firebase also handles other events
        // here.
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
