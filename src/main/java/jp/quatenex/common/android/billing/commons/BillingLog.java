/*
 * Wraps android.util.Log so that each instance writes under the tag it was given, at debug, info,
 * warn or error level.
 */
package jp.quatenex.common.android.billing.commons;

import android.util.Log;

/**
 * The billing library's log, written under one tag.
 */
public class BillingLog {
	private final String tag;

	public BillingLog(String tag) {
		this.tag = tag;
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Log appends the throwable's stack trace to the message.
	 */
	public void debug(String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void warn(String msg) {
		Log.w(tag, msg);
	}

	public void warn(String msg, Throwable tr) {
		Log.w(tag, msg, tr);
	}

	public void error(String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
