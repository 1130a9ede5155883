// Stand-in for the Facebook SDK's CallbackManager (Facebook is not here). It hands an activity result
// to the callback registered under its request code; as no answer from Facebook ever comes, that
// result ends in the callback's error "unavailable".
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManager {
    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public synchronized void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    /** Returns false when no callback is registered under requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        if (callback == null) {
            return false;
        }
        // Ignores resultCode and data, so every result ends in onError, where the SDK parses the
        // result and can report success or cancel.
        callback.onError(new FacebookException("unavailable"));
        return true;
    }
}
