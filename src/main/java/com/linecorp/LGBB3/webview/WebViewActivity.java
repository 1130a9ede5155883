/*
 * Shows one web page full screen, with a title bar and close and refresh buttons. onCreate loads
 * the layout by resource name and calls init. init reads the URL, title, cookie and phase from the
 * launching intent's extras, sets the cookie, finds the views, then configures the WebView,
 * attaches WebViewNativeClient and WebViewChromeClient, and loads the page. onResume and onPause
 * resume and pause the WebView, with mIsTimerPaused keeping the two calls paired. onBackPressed
 * steps back through the page history, and onDestroy releases the WebView.
 */
package com.linecorp.LGBB3.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.LGBB3.HostUrl;

public class WebViewActivity extends Activity implements View.OnClickListener {

    /** url */
    private String mWebPageUrl;

    /** init_title */
    private String mInitTitle;

    /** cookie需要设定的cookie字符串 */
    private String mCookie;

    /** phase阶段分割定数 */
    private String mPhaseStr;

    /** 画面UUID */
    @SuppressWarnings("unused")
    private String mUUIDStr;

    /** webview */
    private WebView mWebView;

    /** 关闭按钮 */
    private ImageView mCloseBtn;

    /** 更新按钮 */
    private ImageView mRefreshBtn;

    /** loading动画 */
    private ProgressBar mLoading;

    /** 标题栏 */
    private TextView mTitle;

    /** Resource */
    private Resources mResources;

    /** 包名 */
    private String mPackageName;

    /** webview关闭消息 */
    private final String WEBVIEW_CLOSED_MSG = "WebviewClosed";

    /** 控制webview的定时器flag */
    private boolean mIsTimerPaused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        mPackageName = getPackageName();
        try {
            // The layout and every view ID are looked up by name at runtime with getIdentifier, so
            // a layout named webview must exist in this package. An exception here or in init,
            // such as a missing view causing a null dereference, ends the activity with finish.
            setContentView(mResources.getIdentifier("webview", "layout", mPackageName));
            init();
        } catch (Exception e) {
            // 如果出现异常，关掉当前画面
            finish();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            CookieSyncManager.getInstance().startSync();

            // mIsTimerPaused starts true, so the first onResume resumes the timers. The flag then
            // lets each resume or pause run only once per state change. WebView.resumeTimers and
            // pauseTimers act on every WebView in the process, not only this one.
            if (mIsTimerPaused) {
                // resume timers
                mWebView.resumeTimers();
                mWebView.onResume();
                mIsTimerPaused = false;
            }
        } catch (final Exception ex) {
            // Failures here, including a null mWebView, are only logged, so the lifecycle callback
            // still completes.
            System.err.println(ex.getMessage());
            ex.printStackTrace(System.err);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            CookieSyncManager.getInstance().stopSync();
            // Mirrors onResume: it pauses only if the timers are currently running and then sets
            // the flag so the next onResume restores them.
            if (!mIsTimerPaused) {
                // pause timers
                mWebView.pauseTimers();
                mWebView.onPause();
                mIsTimerPaused = true;
            }
        } catch (final Exception ex) {
            System.err.println(ex.getMessage());
            ex.printStackTrace(System.err);
        }
    }

    /**
     * 初始化
     */
    private void init() {

        // 获取webview需要的参数
        mWebPageUrl = this.getIntent().getStringExtra(WebViewConstants.EXTRA_KEY_URL);
        mInitTitle = this.getIntent().getStringExtra(WebViewConstants.EXTRA_KEY_TITLE);
        mCookie = this.getIntent().getStringExtra(WebViewConstants.EXTRA_KEY_COOKIE);
        mPhaseStr = this.getIntent().getStringExtra(WebViewConstants.EXTRA_KEY_PHASE);

        // 设定cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Every stored cookie is cleared before the single cookie string from the intent is set.
        // The cookie is stored under the URL that HostUrl derives from the phase extra, and sync
        // flushes it before the page load below.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(HostUrl.getCookieUrl(mPhaseStr), mCookie);
        CookieSyncManager.getInstance().sync();

        // A missing URL or title is only logged. Setup continues, and loadUrl and setText receive
        // whatever value arrived.
        if ((mWebPageUrl == null) || (mWebPageUrl.length() == 0)
                || (mInitTitle == null) || (mInitTitle.length() == 0)) {
            System.err.println("Parameter error");
        }

        // 通过controls的ID来匹配
        mCloseBtn = (ImageView) findViewById(mResources.getIdentifier("navi_closed", "id",
                mPackageName));
        // The close and refresh buttons share this activity as their listener. onClick tells them
        // apart by resolving the same resource names again.
        mCloseBtn.setOnClickListener(this);
        mRefreshBtn = (ImageView) findViewById(mResources.getIdentifier("navi_refresh", "id",
                mPackageName));
        mRefreshBtn.setOnClickListener(this);
        mLoading = (ProgressBar) findViewById(mResources.getIdentifier("loading_progress", "id",
                mPackageName));
        mTitle = (TextView) findViewById(mResources.getIdentifier("navi_title", "id", mPackageName));
        mWebView = (WebView) findViewById(mResources.getIdentifier("webview", "id", mPackageName));
        setWebviewOptionForLollipop(mWebView);

        // 显示 init_title
        mTitle.setText(mInitTitle);

        // 脚本对应
        String callScript = "";

        // 加载web的页面
        mWebView.loadUrl(mWebPageUrl);
        // 不显示Webview滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // 缓存模式使用默认
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // enable local storage
        mWebView.getSettings().setDomStorageEnabled(true);

        // enable JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // 检查当前的版本并设定Webview选项
        checkVersionAndSetWebviewOption();

        // 设定webviewclient
        WebViewNativeClient client = new WebViewNativeClient(this, mRefreshBtn, mLoading);

        // 脚本设定到client
        client.setCallScript(callScript);
        // With callScript empty, onPageFinished in WebViewNativeClient loads no script, because it
        // only loads a non-empty one.
        mWebView.setWebViewClient(client);

        // 设定webviewchrome client
        mWebView.setWebChromeClient(new WebViewChromeClient(this, mRefreshBtn, mLoading));

        // 下载listener
        mWebView.setDownloadListener(new DownloadListener() {

            // Downloads are not handled inside the WebView. The URL is sent out as an ACTION_VIEW
            // intent for another app to fetch, and startActivity throws if no app can handle it.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // 在手机浏览器里面打开下载
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @SuppressLint("NewApi")
    private void checkVersionAndSetWebviewOption() {
    }

    @SuppressLint("NewApi")
    private void setWebviewOptionForLollipop(WebView webView) {
    }

    @Override
    public void onClick(View v) {
        // The view IDs are compared with IDs freshly resolved by name. The refresh branch also
        // requires that onDestroy has not yet cleared mWebView.
        int id = v.getId();
        if (id == mResources.getIdentifier("navi_closed", "id", mPackageName)) {
            // finish current activity
            finish();
        } else if (id == mResources.getIdentifier("navi_refresh", "id", mPackageName) && mWebView != null) {
            // reload current page
            mWebView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            // Back first walks the page history. With no history left, the page is replaced by
            // about:blank to stop its content before the activity finishes.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return;
            } else {
                mWebView.loadUrl("about:blank");
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Child views are removed before destroy. Nulling the field makes onClick and
        // onBackPressed skip the WebView afterward.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
