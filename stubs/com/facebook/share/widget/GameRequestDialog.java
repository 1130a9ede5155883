// Stand-in for the Facebook SDK's GameRequestDialog (Facebook is not here). It sends nothing: a
// request ends at once, through the CallbackManager, under the game request code.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    /** The SDK's request code for game requests. */
    static final int GAME_REQUEST_CODE = 0xface + 4;

    private CallbackManager callbackManager;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(GAME_REQUEST_CODE, callback);
    }

    /**
     * Ignores both arguments and opens no dialog, where the SDK shows the game request dialog; the
     * callback gets onError at once.
     */
    public void show(Activity activity, GameRequestContent content) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(GAME_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }

    public static final class Result {
        private final List<String> requestRecipients;

        private Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
