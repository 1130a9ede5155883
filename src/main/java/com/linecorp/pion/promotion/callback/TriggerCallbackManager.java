/*
 * Registry that gives each trigger callback an integer key, so the callback can be found or
 * dropped later by that key. put, get and remove share one map held by a lazily created singleton.
 */
package com.linecorp.pion.promotion.callback;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TriggerCallbackManager {
    private static TriggerCallbackManager instance;

    private Map<Integer, TriggerCallback> mTriggerCallbackMap;

    private AtomicInteger mCallbackKey;

    public static TriggerCallbackManager getInstance() {
        if (instance == null) {
            instance = new TriggerCallbackManager();
        }
        return instance;
    }

    private TriggerCallbackManager() {
        mTriggerCallbackMap = new HashMap<>();
        // Starting at -1 makes the first key 0; each put adds one, giving 0, 1, 2 and so on. A
        // removed key is not handed out again.
        mCallbackKey = new AtomicInteger(-1);
    }

    public int put(TriggerCallback callback) {
        int callbackKey = mCallbackKey.addAndGet(1);
        mTriggerCallbackMap.put(new Integer(callbackKey), callback);
        return callbackKey;
    }

    public void remove(int callbackKey) {
        mTriggerCallbackMap.remove(new Integer(callbackKey));
    }

    @Nullable
    public TriggerCallback get(int callbackKey) {
        // Returns null for a key that was never put or was removed. The int is autoboxed, so it
        // matches the Integer key stored by put.
        return mTriggerCallbackMap.get(callbackKey);
    }
}
