// Stand-in for Firebase messaging's message (com.google.firebase.messaging.RemoteMessage): the
// message's data is each text extra of the intent that FirebaseMessagingService was started with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Keeps every string extra, where Firebase leaves out reserved keys such as from.
                if (extras.get(key) instanceof String) data.put(key, extras.getString(key));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
