/*
 * Shows a push message over the lock screen. Each resume acquires a screen-bright wake lock,
 * disables the keyguard and shows a PushDialog. Each pause releases both and dismisses the dialog,
 * and a timer drops the wake lock 7000 ms after the dialog appears. The right button stores a
 * launcher intent, which onStop starts once the activity has left the screen. Either button, or
 * any dismissal, finishes the activity.
 */
package com.linecorp.LGBB3.push.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.WindowManager.LayoutParams;

import java.util.Timer;
import java.util.TimerTask;

// 만들어지면서 background color가 검은색이 되면서 화면이 검은색 됨.
public class OffScreenPushShowingActivity extends Activity {
	
	public static final String INTENT_ACTION_PUSH_RECEIVE = "lineunity.push.action.receive";
	public static final String INTENT_ACTION_PUSH_RECEIVE_LOCAL = "lineunity.push.action.receive.local";
	public static final String INTENT_ACTION_DEVICE_REGISTERED = "lineunity.push.action.registered";
	
	public static final String INTENT_PARAM_PUSH_DATA = "lineunity.push.param.data";
	public static final String INTENT_PARAM_PUSH_TOKEN = "lineunity.push.param.token";

	private static final int PUSH_SHOWING_MSECS = 7000;
	
	private KeyguardManager mKeyguardManager;
	private KeyguardLock mKeyguardLock;
	
	private WakeLock mWakeLock;
	
	private String mPushMessage;
	private Dialog mDialog;
	private Intent mStartIntent;
	
	private Timer mTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setBackgroundDrawableResource(android.R.color.black); // 배경 검정
		
		// These flags let the window appear over a locked keyguard and switch the screen on when
		// it is shown.
		getWindow().addFlags(
				LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| LayoutParams.FLAG_TURN_SCREEN_ON
				);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The wake lock is created once here. It is held only from onResume until onPause or the
		// timer releases it.
		mWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LINEFighters");
	}
	
	/**
	 * Undoes disableKeyguard. When no lock is held, as on a pause before any resume, it does
	 * nothing.
	 */
	private synchronized void enableKeyguard() {
		if(mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
	}
	
	private synchronized void disableKeyguard() {
		if(mKeyguardLock == null) {
			mKeyguardLock = mKeyguardManager.newKeyguardLock("LINEFighters");
			mKeyguardLock.disableKeyguard();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(mWakeLock != null) {
			mWakeLock.acquire();
		}
		
		disableKeyguard();
		
		// A message set by onNewIntent is kept; only a null or empty one falls back to the
		// launching intent's extra.
		if(mPushMessage == null || mPushMessage.length() == 0) {
			mPushMessage = getIntent().getStringExtra(INTENT_PARAM_PUSH_DATA);
		}
		showPushDialog(mPushMessage);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// onNewIntent runs before onResume, so the next dialog shows this message.
		mPushMessage = intent.getStringExtra(INTENT_PARAM_PUSH_DATA);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		
		enableKeyguard();
		
		dismissShowingDialog();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The right button only stores this intent, so the launcher starts after finish() has
		// taken this activity off screen.
		if(mStartIntent != null) {
			startActivity(mStartIntent);
		}
		
		// Clearing the message makes the next resume read the intent extra again.
		mPushMessage = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		getWindow().clearFlags(
				LayoutParams.FLAG_KEEP_SCREEN_ON
				| LayoutParams.FLAG_SHOW_WHEN_LOCKED 
				| LayoutParams.FLAG_TURN_SCREEN_ON
				);
		
		if(mTimer != null) {
			mTimer.cancel();
		}
	}
	
	private synchronized void dismissShowingDialog() {
		if(mTimer != null) {
			mTimer.cancel();
		}
		
		if(mDialog != null)
        {
			// The dismiss listener is cleared first, so this dismissal, done from onPause, does
			// not also call finish().
			mDialog.setOnDismissListener(null);
            if(mDialog.isShowing())
            {
            	mDialog.dismiss();
            }
            mDialog = null;
        }
	}
	
	private synchronized void showPushDialog(final String pushMessage) {
		if(mDialog != null) {
			mDialog = null;
		}
		
		mDialog = new PushDialog(this, pushMessage, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null && mDialog.isShowing()){
							dialog.dismiss();
						}
						
						finish();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null && mDialog.isShowing()) {
							mStartIntent = PushLauncherActivity.makeStartIntent(OffScreenPushShowingActivity.this, pushMessage);
							dialog.dismiss();
						}
						finish();
					}
				});
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();				
			}
		});
		mDialog.show();
		
		// 일정 시간 후 wake lock 해제
		TimerTask timeTask = new TimerTask() {
			@Override
			public void run() {
				if(mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}
			}
		};
		
		// The release runs on the timer's thread 7000 ms later, so the screen may sleep even while
		// the dialog is still up.
		mTimer = new Timer();
		mTimer.schedule(timeTask, PUSH_SHOWING_MSECS);
	}
}
