/*
 * Holds the most recent deep-link URL in a process-wide singleton. The activity stores it, and
 * getDeepLinkUrl hands it out once, then clears it.
 */
package com.linecorp.androiddeeplinkservice;

import android.util.Log;

public class AndroidDeepLinkServiceClass {

	private String deepLinkUrl = null;

	private AndroidDeepLinkServiceClass() {
		// no-op
	}

	public static AndroidDeepLinkServiceClass getInstance() {
		return LazyHolder.instance;
	}

	/**
	 * The holder class loads on the first getInstance call, so JVM class initialization creates
	 * the single instance lazily.
	 */
	private static class LazyHolder {
		private static final AndroidDeepLinkServiceClass instance = new AndroidDeepLinkServiceClass();
	}

	public String getDeepLinkUrl() {

		Log.d("androiddeeplinkservice", "getDeepLinkUrl start");

		String deepLinkUrlStr = null;

		if (deepLinkUrl != null) {
			deepLinkUrlStr = new String(deepLinkUrl);
			Log.d("androiddeeplinkservice", "getDeepLinkUrl : " + deepLinkUrlStr);
		}

		// The link is consumed on read: a second call returns null until a new URL is set.
		deepLinkUrl = null;

		Log.d("androiddeeplinkservice", "getDeepLinkUrl end");

		return deepLinkUrlStr;
	}

	public void setDeepLinkUrl(String deepLinkUrl) {
		this.deepLinkUrl = deepLinkUrl;
	}
}
