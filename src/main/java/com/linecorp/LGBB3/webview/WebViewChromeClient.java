/*
 * Chrome client for the activity's WebView. The constructor ignores its arguments, and progress
 * updates only reach the default WebChromeClient handling.
 */
package com.linecorp.LGBB3.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewChromeClient extends WebChromeClient {

    public WebViewChromeClient(Context context, View refreshBtn, View loading) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
