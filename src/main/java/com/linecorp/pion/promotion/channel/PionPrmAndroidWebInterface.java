/*
 * Holds the given Context and exposes postMessage to a WebView's JavaScript through
 * @JavascriptInterface, logging under the PIONPRM_ANDROID tag.
 */
package com.linecorp.pion.promotion.channel;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONException;

public class PionPrmAndroidWebInterface {

    public static final String TAG = "PIONPRM_ANDROID";

    private Context mContext;

    public PionPrmAndroidWebInterface(Context context) {
        this.mContext = context;
    }

    @JavascriptInterface
    public void postMessage(String message) throws JSONException {}
}
