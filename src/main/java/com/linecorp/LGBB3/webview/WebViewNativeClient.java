package com.linecorp.LGBB3.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;

public class WebViewNativeClient extends WebViewClient {
    /**
     * userinfo 链接scheme
     */
    private final String LC_SCHEME = "lc://userinfo?";

    /**
     * 连接web的通知名
     */
    @SuppressWarnings("unused")
    private final String WEB_CONNECT = "NOTI_WEB_CONNECT_TO_APP";

    /**
     * 当前画面
     */
    private Context mContext;

    /**
     * 当前画面需要调用的function
     */
    private String mScript;

    /**
     * 判断当前web画面加载是否成功的flag
     */
    public boolean mIsFinished = false;

    /**
     * The refresh and loading views are accepted but not stored. The appconnect branch casts
     * mContext to Activity.
     */
    public WebViewNativeClient(Context context, View refreshBtn, View loading) {
        mContext = context;
    }

    /**
     * @param script 设定当前client的script
     */
    public void setCallScript(String script) {
        // The script is loaded as a URL after every finished page, not just once.
        mScript = script;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String domain = "";
        String scheme = "";
        // Returning true for a null or empty URL stops the WebView from loading it.
        if ((url == null) || (url.length() == 0)) {
            return true;
        }

        try {
            URI uri = new URI(url);
            domain = uri.getHost();
            scheme = uri.getScheme();
        } catch (URISyntaxException e) {
            System.out.println("Domain parsing has failed. url = " + url);
            // A URL that cannot be parsed returns false, so the WebView loads it by itself.
            return false;
        } catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
        // For http and https, cookies are synced and the URL is loaded in this same view through
        // loadUrl. The method then returns true, so the WebView does not also load it.
        if (scheme.equals("http") || scheme.equals("https")) {
            // 接受cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            CookieSyncManager.getInstance().sync();

            view.loadUrl(url);
        } else if (url.startsWith("line://") || url.startsWith("lineb://")) {
            // 不做处理
        } else if (url.startsWith(LC_SCHEME)) {
            String webUrl = url.substring(LC_SCHEME.length());
            String webDomain = "";
            try {
                URI uri = new URI(webUrl);
                webDomain = uri.getHost();
            } catch (Exception e) {
                System.out.println(e.toString());
            }

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            CookieSyncManager.getInstance().sync();

            String cookieStr = CookieManager.getInstance().getCookie(webDomain);
            System.out.println(webDomain + " current cookie:" + cookieStr);
            view.loadUrl(webUrl);
            return true;
        } else if (url.startsWith("intent:")) {
            try {
                // The intent: URL is parsed into an Intent. Adding the BROWSABLE category and
                // clearing the component and selector limits it to activities that accept
                // browsable links instead of a named target. A null result returns false, and an
                // exception falls through to the final return true.
                Intent intent = Intent.parseUri(url,
                        Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    mContext.startActivity(intent);
                    return true;
                }
                return false;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } else if (scheme.equals("appconnect") && domain.equals("rangers")) {
            try {
                URI uri = new URI(url);
                String query = uri.getQuery();
                System.out.println("webview query : " + query);
                // activity close
                ((Activity) mContext).finish();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } else {
            // 根据Url打开手机上相应的应用
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            final PackageManager packageManager = mContext.getPackageManager();
            // queryIntentActivities checks that some app can take the ACTION_VIEW intent before
            // startActivity is called. When no app can, the link is dropped.
            final boolean isBrowsable = packageManager.queryIntentActivities(i, 0).size() > 0;

            if (isBrowsable) {
                mContext.startActivity(i);
            }
        }
        // Returning true means the WebView never loads the URL itself. Any page load in this
        // method came from an explicit view.loadUrl.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Cleared at each page start, so isPageFinished is false while a page loads.
        mIsFinished = false;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // isPageFinished reflects whichever of onPageStarted, onPageFinished or onReceivedError
        // ran most recently.
        mIsFinished = true;
        try {
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace(System.err);
        }

        super.onPageFinished(view, url);

        // 如果callscript不为空，就在这个页面执行该脚本
        if ((mScript != null) && (mScript.length() != 0)) {
            // This runs on every finished page, including pages reached by following links.
            view.loadUrl(mScript);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        mIsFinished = false;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling the handler stops the load on any SSL certificate error, and no prompt is
        // shown.
        handler.cancel();
    }

    public boolean isPageFinished() {
        return mIsFinished;
    }
}
