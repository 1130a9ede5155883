/*
 * Relays the outcome of a share dialog to native code, tagging each report with the ctx handle and
 * the request id fixed at construction. A success passes the post id with code 0, and a cancel
 * passes -1 with a fixed message. An error passes -2 with the exception's text. The activity is
 * held only weakly and is not read by these callbacks.
 */
package com.linecorp.trident.interop.facebookgraph;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import java.lang.ref.WeakReference;

public class TridentFacebookGraphPostActivityDelegateProxy
        implements FacebookCallback<Sharer.Result> {

    private final long ctx;
    private final long id;
    private final WeakReference<Activity> mActivity;

    TridentFacebookGraphPostActivityDelegateProxy(long ctx, long id, Activity activity) {
        this.ctx = ctx;
        this.id = id;
        this.mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        // The post id from the SDK result is handed to native code unchanged in the token
        // argument.
        String postId = result.getPostId();
        nativeCall(ctx, id, true, postId, 0, "");
    }

    @Override
    public void onCancel() {
        nativeCall(ctx, id, false, "", -1,"POST ACTIVITY CANCELED BY USER");
    }

    @Override
    public void onError(FacebookException error) {
        nativeCall(ctx, id, false, "", -2, error.toString());
    }

    // Native Calls
    private static native void nativeCall(long ctx, long id, boolean success, String token, int errCode, String errMsg);
}
