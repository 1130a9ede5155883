/*
 * Shows a push message as a short banner across the top of an activity's window, then slides it
 * away. showNotificationView adds the banner through the activity's WindowManager and posts a
 * runnable on the Handler. After 3000 ms that runnable starts a 500 ms slide-up animation, and the
 * animation's end removes the view. pause removes the pending runnable and the banner at once. At
 * most one banner exists at a time, held in mNotificationView.
 */
package com.linecorp.LGBB3.push.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OnlinePushShowingHelper {

	
	private LinearLayout mNotificationView;
	
	/**
	 * The Handler is built on the thread that constructs the helper, so the delayed removal runs
	 * on that thread's looper.
	 */
	private Handler mHandler = new Handler();
	private RemoveNotificationRunnable mRemoveNotiRunnable = new RemoveNotificationRunnable();
	
	private static final long NOTI_DUE = 3000;
	private static final long NOTI_ANIMATION_DUE = 500;
	
	public synchronized void showNotificationView(Activity activity, final String pushMessage) {
		// While a banner is on screen, new messages are dropped rather than queued or swapped in.
		if(pushMessage == null || pushMessage.length() == 0 || mNotificationView != null) {
			return;
		}
		
		WindowManager wm = activity.getWindowManager();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		//포커스 받지 않는다. 
		int flag = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.flags = flag;
		
		params.format = PixelFormat.TRANSLUCENT;
		
		makeNotificationView(activity, pushMessage);
		wm.addView(mNotificationView, params);
		
		mHandler.postDelayed(mRemoveNotiRunnable, NOTI_DUE);
	}

	public void pause(Activity activity) {
		mHandler.removeCallbacks(mRemoveNotiRunnable);
		removeNotificationView();
	}
	
	private synchronized void startRemoveAnimation() {
		if(mNotificationView != null) {
			Context context = mNotificationView.getContext();
			View child = mNotificationView.getChildAt(0);
			if(child != null) {
				// Moves the child up by its own height of 37.33 dp, for example 112 px at density
				// 3.0, so it slides fully out of view.
				TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -dipToPixel(context, 37.33f));
				animation.setDuration(NOTI_ANIMATION_DUE);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						removeNotificationView();
					}
				});
				
				child.startAnimation(animation);
			}
		}
	}
	
	private synchronized void removeNotificationView() {
		if(mNotificationView != null) {
			// The view was built with the activity as its context, so this cast holds.
			Activity activity = (Activity)mNotificationView.getContext();
			WindowManager wm = activity.getWindowManager();
			wm.removeView(mNotificationView);
			mNotificationView = null;
			// Also cancels any removal still pending, so a later timer cannot act on a newer
			// banner.
			mHandler.removeCallbacks(mRemoveNotiRunnable);
		}
	}
	
	/**
	 * The banner: the message in one child as tall as the slide-up distance.
	 */
	private void makeNotificationView(Activity activity, String content) {
		TextView contentView = new TextView(activity);
		contentView.setText(content);
		contentView.setTextColor(Color.WHITE);
		contentView.setBackgroundColor(Color.DKGRAY);
		mNotificationView = new LinearLayout(activity);
		mNotificationView.addView(contentView, LinearLayout.LayoutParams.MATCH_PARENT, dipToPixel(activity, 37.33f));
	}

	public static int dipToPixel(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 37.33 dp at density 1.5 gives
        // 55.995 + 0.5 = 56.495, so 56 px.
        return (int) ((dip * scale) + 0.5f);
	}

	public static int pixelToDip(Context context, float pixel) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((pixel/scale) + 0.5f);
	}

	class RemoveNotificationRunnable implements Runnable {
		@Override
		public void run() {
			startRemoveAnimation();
		}
	}
}
