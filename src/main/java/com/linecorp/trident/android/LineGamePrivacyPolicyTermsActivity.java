/*
 * Shows a terms page in a WebView and reports the user's choice to the caller through setResult.
 * onCreate reads the termsUrl, token and uuid extras and inflates a layout found by name. It then
 * finds views by tag, ties one progress bar to both web clients, sets cookies for the terms host
 * and loads the page. The page ends the flow through the JSBinder bridge, while the cancel button
 * and the back key report refusal. Every path uses RESULT_OK, so callers must read the
 * termAgreement extra to tell agreement from refusal.
 */
package com.linecorp.trident.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;

public class LineGamePrivacyPolicyTermsActivity extends Activity {

	/**
	 * Guards the cancel button so that repeated taps set the result and call finish only once.
	 */
	private boolean clickButtonDone = false;

	private String termsUrl = null;
	private String token = null;
	private String uuid = null;

	/**
	 * Forwards page load progress (0 to 100) to the horizontal progress bar.
	 */
	private class CustomWebChromeClient extends WebChromeClient {

		private ProgressBar progressHorizontal = null;

		public CustomWebChromeClient (ProgressBar bar) {
			this.progressHorizontal = bar;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (this.progressHorizontal != null) {
				progressHorizontal.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Shows the progress bar when a page starts loading and hides it when loading finishes.
	 * Navigation and error handling keep the default WebView behaviour.
	 */
	private class CustomWebClient extends WebViewClient {

		private ProgressBar progressHorizontal = null;

		public CustomWebClient (ProgressBar bar) {
			this.progressHorizontal = bar;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (this.progressHorizontal != null) {
				this.progressHorizontal.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (this.progressHorizontal != null) {
				this.progressHorizontal.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("NewApi")
	private void setupCookies(WebView webView) {
		// Below Lollipop, cookies go through CookieSyncManager: syncing starts here and sync() at
		// the end flushes the new cookies. From Lollipop on, only CookieManager is used, and it
		// also accepts third-party cookies for this WebView.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cookieSyncManager.startSync();
		}

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		try {
			URL url = new URL(this.termsUrl);
			String domainName = url.getHost();

			// Each extra becomes its own cookie only when present. A missing token or uuid only
			// leaves that cookie out.
			if (this.token != null) {
				String cookieString = "lgac=" + this.token;
				cookieManager.setCookie(domainName, cookieString);
			}
			if (this.uuid != null) {
				String cookieString = "deviceUuid=" + this.uuid;
				cookieManager.setCookie(domainName, cookieString);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cookieSyncManager.sync();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// getExtras() must return a bundle here, so the starting intent has to carry these extras.
		termsUrl = extras.getString("termsUrl");
		token = extras.getString("token");
		uuid = extras.getString("uuid");

		LayoutInflater mInflater = LayoutInflater.from(this);
		// The layout is resolved by name at runtime instead of through R, so a layout with this
		// name must exist in the running app's package.
		View mainView = mInflater.inflate(
				getResources().getIdentifier("line_game_kr_terms", "layout", getPackageName()),null);
		setContentView(mainView);

		// Views are looked up by tag, not by id, so the layout must set exactly these tags.
		WebView webView = (WebView)mainView.findViewWithTag("auth.line.game.terms.webview");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		ProgressBar progressbar = (ProgressBar)mainView.findViewWithTag("auth.line.game.terms.progressbar");
		webView.setWebViewClient(new CustomWebClient(progressbar));
		webView.setWebChromeClient(new CustomWebChromeClient(progressbar));

		if (webView != null) {
			JSBinder binder = new JSBinder();
			// Exposes JSBinder to page scripts as nativeInterface. Cookies are set before loadUrl
			// so that the first request carries them.
			webView.addJavascriptInterface(binder, "nativeInterface");

			setupCookies(webView);

			webView.loadUrl(termsUrl);
		}

		clickButtonDone = false;

		Button disagreeButtonView = (Button)mainView.findViewWithTag("auth.line.game.terms.button.cancel");
		disagreeButtonView.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					if (!clickButtonDone) {
						clickButtonDone = true;
						Bundle bundle = new Bundle();
						bundle.putBoolean("termAgreement", false);
						Intent mIntent = new Intent();
						mIntent.putExtras(bundle);
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}
			}
		);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// The back key records termAgreement false but still passes the event to super, which
		// finishes the activity by default.
		case KeyEvent.KEYCODE_BACK :
			Bundle bundle = new Bundle();
			bundle.putBoolean("termAgreement", false);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The page ends the flow through these bridge methods. result passes the page's string back as
	 * termResult with termAgreement true, and cancel reports false.
	 */
	class JSBinder {

		@JavascriptInterface
		public void result(String result) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("termAgreement", true);
			bundle.putString("termResult", result);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			finish();
		}

		@JavascriptInterface
		public void cancel() {
			Bundle bundle = new Bundle();
			bundle.putBoolean("termAgreement", false);
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}
}
