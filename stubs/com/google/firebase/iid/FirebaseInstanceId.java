// Stand-in for Firebase messaging's instance id (com.google.firebase.iid.FirebaseInstanceId; it needs
// Google Play services, which this project can't have): it hands out a token for a sender id, made
// from that sender id and this install's id (both kept in the app's preferences), and deletes it.
// A test may make the next request fail with failNextRequest, as a device without service does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseInstanceId {
    private static String nextError;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return new FirebaseInstanceId(app.getApplicationContext());
    }

    /** The next getToken or deleteToken throws an IOException with this error, as Firebase reports one. */
    public static synchronized void failNextRequest(String error) {
        nextError = error;
    }

    private static synchronized void takeError() throws IOException {
        String error = nextError;
        nextError = null;
        if (error != null) throw new IOException(error);
    }

    /** This install's id, made on first use and kept. */
    private String getId() {
        synchronized (FirebaseInstanceId.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return id;
        }
    }

    /** The sender's token for this install, kept as handed out until deleteToken. */
    public String getToken(String senderId, String scope) throws IOException {
        // Runs offline on any thread, where Firebase fetches the token from its server and fails
        // with IOException on the main thread; here the same id, sender and scope always give the
        // same token.
        takeError();
        String id = getId();
        String token = id + ":" + UUID.nameUUIDFromBytes((id + "|" + senderId + "|" + scope).getBytes(StandardCharsets.UTF_8));
        prefs.edit().putString("token|" + senderId + "|" + scope, token).commit();
        return token;
    }

    public void deleteToken(String senderId, String scope) throws IOException {
        takeError();
        prefs.edit().remove("token|" + senderId + "|" + scope).commit();
    }
}
