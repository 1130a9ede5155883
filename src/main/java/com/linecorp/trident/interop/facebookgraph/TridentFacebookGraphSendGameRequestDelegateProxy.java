/*
 * Relays the outcome of a game-request dialog to native code, tagging each report with the ctx
 * handle and the request id fixed at construction. A success passes the recipient ids joined into
 * one string with code 0. A cancel passes -1 with a fixed message, and an error passes -2 with the
 * exception's text. The weakly held activity is not read by these callbacks.
 */
package com.linecorp.trident.interop.facebookgraph;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import java.lang.ref.WeakReference;

public class TridentFacebookGraphSendGameRequestDelegateProxy
    implements FacebookCallback<GameRequestDialog.Result> {
    private final long ctx;
    private final long id;
    private final WeakReference<Activity> mActivity;

    TridentFacebookGraphSendGameRequestDelegateProxy(long ctx, long id, Activity activity) {
        this.ctx = ctx;
        this.id = id;
        this.mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onSuccess(GameRequestDialog.Result result) {
        // Recipients are joined with ";" and no trailing separator, so ["a","b","c"] becomes
        // "a;b;c". An empty recipient list sends "".
        String requestRecipients = "";
        for (int i = 0; i < result.getRequestRecipients().size(); ++i) {
            requestRecipients += result.getRequestRecipients().get(i);
            if (i != result.getRequestRecipients().size() - 1) {
                requestRecipients +=";";
            }
        }
        nativeCall(ctx, id, true, requestRecipients, 0, "");
    }

    @Override
    public void onCancel() {
        nativeCall(ctx, id, false, "", -1,"SEND GAME REQUEST CANCELED BY USER");
    }

    @Override
    public void onError(FacebookException error) {
        nativeCall(ctx, id, false, "", -2, error.toString());
    }

    // Native Calls
    private static native void nativeCall(long ctx, long id, boolean success, String token, int errCode, String errMsg);
}
