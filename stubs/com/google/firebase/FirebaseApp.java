// Stand-in for Firebase's app object (com.google.firebase.FirebaseApp; the Firebase SDK needs Google
// Play services, which this project can't have): it only carries the application context to the
// instance id stand-in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Makes a new app on every call, where Firebase keeps and returns one default app.
        return new FirebaseApp(context.getApplicationContext());
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
