/*
 * A pass-through activity. It reads the message from its own extra key and, if the message is
 * non-empty, brings a player activity class, loaded by name, to the front, then finishes at once.
 * The started intent carries no extras.
 */
package com.linecorp.LGBB3.push.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushLauncherActivity extends Activity {
	
	private static final String INTENT_PARAM_PUSH_DATA = "lineunity.android.push.data";
	
	public static Intent makeStartIntent(Context context, String pushMessage) {
    	Intent intent = new Intent(context, PushLauncherActivity.class);
    	intent.putExtra(INTENT_PARAM_PUSH_DATA, pushMessage);
    	return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String pushMessage = getIntent().getStringExtra(INTENT_PARAM_PUSH_DATA);
		if(pushMessage != null && pushMessage.length() != 0) {
			startActivityByPush(pushMessage);
		}
		finish();
	}
	
	private void startActivityByPush(String pushMessage) {
		String className = "com.linecorp.trident.unity.TridentUnityPlayerActivity";
		
		Class<?> c;
		try {
			c = Class.forName(className);
			
			Intent intent = new Intent(this, c);
			// CLEAR_TOP with SINGLE_TOP reuses a running instance of that activity, closing any
			// activities above it, instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
