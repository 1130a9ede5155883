/*
 * Queues screen-showing Runnables in a process-wide singleton and posts them one at a time to a
 * Handler. The first post of a run is paired with an ON_WEBVIEW_SHOWN callback (code 1001), and
 * the final completion with ON_WEBVIEW_DISMISSED (code 1002). addRunnable pushes work and
 * postActivity starts the run. completed either posts the next runnable or, once the stack is
 * empty, reports dismissal, drops the callback key and resets isFirst for the next run.
 */
package com.linecorp.pion.promotion.data;

import android.os.Handler;

import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.callback.PromotionCallback;
import com.linecorp.pion.promotion.callback.TriggerCallbackManager;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityRunnableHolder {

	/* Thread safe lock */
	private volatile AtomicBoolean postingLock = new AtomicBoolean(false);
	private volatile AtomicBoolean isFirst = new AtomicBoolean(true);

	/**
	 * A Stack, so the most recently added runnable is posted first.
	 */
	private volatile Stack<Runnable> acitivityRunnables = new Stack<Runnable>();
	/**
	 * new Handler() binds to the Looper of the thread that first loads Holder, so every runnable
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler();

	private ActivityRunnableHolder() {}

	private static class Holder {
		private static final ActivityRunnableHolder instance = new ActivityRunnableHolder();
	}

	public static ActivityRunnableHolder getInstance() {
		return Holder.instance;
	}

	public synchronized void postActivity(int callbackKey) {
		// fail
		if(postingLock.get()) {
			TriggerCallbackManager.getInstance().remove(callbackKey);
			return;
		}

		postingLock.set(true);
		if(isFirst.get()) {
			isFirst.set(false);
			PromotionManager.sharedInstance().doCallback(PromotionCallback.Event.ON_WEBVIEW_SHOWN, TriggerCallbackManager.getInstance().get(callbackKey), 1001, "WebView Shown");
		}

		if(!acitivityRunnables.isEmpty()) {
			Runnable runnable = acitivityRunnables.pop();
			mHandler.post(runnable);
		}
		postingLock.set(false);
	}

	public void completed(int callbackKey) {
		if(acitivityRunnables.size() == 0) {
			PromotionManager.sharedInstance().doCallback(PromotionCallback.Event.ON_WEBVIEW_DISMISSED, TriggerCallbackManager.getInstance().get(callbackKey), 1002, "WebView Dismissed");
			TriggerCallbackManager.getInstance().remove(callbackKey);
			isFirst.set(true);
		} else {
			postActivity(callbackKey);
		}
	}

	public void addRunnable(Runnable runnable) {
		acitivityRunnables.add(runnable);
	}
}
