/*
 * Shows a push message in a PushDialog each time the activity resumes and dismisses the dialog on
 * pause, without touching the screen or keyguard. The message comes from the launching intent or a
 * later onNewIntent. The left button just closes the dialog. The right button starts
 * PushLauncherActivity with the message at once and finishes. Any dismissal also finishes the
 * activity.
 */
package com.linecorp.LGBB3.push.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class OfflinePushShowingActivity extends Activity {
    
	public static final String INTENT_ACTION_PUSH_RECEIVE = "lineunity.push.action.receive";
	public static final String INTENT_ACTION_PUSH_RECEIVE_LOCAL = "lineunity.push.action.receive.local";
	public static final String INTENT_ACTION_DEVICE_REGISTERED = "lineunity.push.action.registered";
	
	public static final String INTENT_PARAM_PUSH_DATA = "lineunity.push.param.data";
	public static final String INTENT_PARAM_PUSH_TOKEN = "lineunity.push.param.token";
	
	private String mPushMessage;

	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("offline", "onCreate");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("off", "onResume() 1");
		
		
		// A message set by onNewIntent is kept; only a null or empty one falls back to the
		// launching intent's extra.
		if(mPushMessage == null || mPushMessage.length() == 0) {
			mPushMessage = getIntent().getStringExtra(INTENT_PARAM_PUSH_DATA);
		}
		showPushDialog(mPushMessage);
		Log.i("off", "onResume() 2");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		 Log.i("off", "onNewIntent() 1");
		mPushMessage = intent.getStringExtra(INTENT_PARAM_PUSH_DATA);
	}

	@Override
	protected void onPause() {
		super.onPause();
		       
		dismissShowingDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private synchronized void dismissShowingDialog() {
		if(mDialog != null)
        {
			// Removing the dismiss listener first stops this dismissal, done from onPause, from
			// also calling finish().
			mDialog.setOnDismissListener(null);
            if(mDialog.isShowing())
            {
            	mDialog.dismiss();
            }
            mDialog = null;
        }
	}
	
	
	
	private synchronized void showPushDialog(final String pushMessage) {
		Log.i("off", "showPushDialog() 1");
		if(mDialog != null) {
			mDialog = null;
		}
		
		mDialog = new PushDialog(this, pushMessage, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null){
							dialog.dismiss();
						}
						
						finish();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				    	// Unlike the lock-screen variant, the launcher is started right here,
				    	// before finish(), rather than deferred to onStop.
				    	Intent intent = PushLauncherActivity.makeStartIntent(OfflinePushShowingActivity.this, pushMessage);
				    	startActivity(intent);
				    	
				    	finish();
				    	// Clearing the message makes a later resume read it from the intent again.
				    	mPushMessage = null;
					}
				});
		
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				finish();				
			}
		});
		mDialog.show();
	}
}
