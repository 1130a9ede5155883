// Stand-in for the Facebook SDK's ShareDialog (Facebook is not here). It shares nothing: a share
// ends at once, through the CallbackManager, under the request code it was registered with.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode { FEED }

    private CallbackManager callbackManager;
    private int requestCode;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.callbackManager = callbackManager;
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, callback);
    }

    /** A link can always go to the feed. */
    public boolean canShow(ShareLinkContent content, Mode mode) {
        return content != null && mode == Mode.FEED;
    }

    /**
     * Ignores content and mode and opens no dialog, where the SDK shows the share dialog; the
     * callback gets onError at once.
     */
    public void show(ShareLinkContent content, Mode mode) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }
}
