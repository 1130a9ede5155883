// Stand-in for the Facebook SDK's LoginManager (Facebook is not here). It signs nobody in: a login
// ends at once, through the CallbackManager, under the login request code.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    /** The SDK's request code for login. */
    static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, callback);
    }

    /**
     * Ignores both arguments and opens no login screen, where the SDK starts its login activity;
     * the callback gets onError at once.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        CallbackManager manager;
        synchronized (this) {
            manager = callbackManager;
        }
        if (manager != null) {
            manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }
}
