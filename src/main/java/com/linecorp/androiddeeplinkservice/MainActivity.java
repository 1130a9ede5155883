/*
 * Activity built on the Unity player activity. It records the data string of its intent in the
 * deep-link store, both in onCreate and in onNewIntent.
 */
package com.linecorp.androiddeeplinkservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.trident.unity.TridentUnityPlayerActivity;

public class MainActivity extends TridentUnityPlayerActivity {

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d("androiddeeplinkservice", "onNewIntent start");

		// getDataString returns null when the intent carries no data URI, and that null replaces
		// any link not yet read.
		AndroidDeepLinkServiceClass.getInstance().setDeepLinkUrl(getIntent().getDataString());

		Log.d("androiddeeplinkservice", "onNewIntent end");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("androiddeeplinkservice", "onCreate start");

		AndroidDeepLinkServiceClass.getInstance().setDeepLinkUrl(getIntent().getDataString());

		Log.d("androiddeeplinkservice", "onCreate end");
	}
}
