package com.linecorp.trident.unity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.trident.android.TridentNative;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Unity Activity for Android. 
 * 
 * This activity forwards lifecycle events such as onPause, onResume 
 * and activity results to Trident's Native. 
 */
public class TridentUnityPlayerActivity extends UnityPlayerActivity {
	public static final String TAG = "TridentUnityPlayerActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before native modules load and before Unity's own onCreate, so both can
		// already reach the activity.
		TridentNative.setActivity(this);
		// save the launch uri through the growthy module, if it is present
		try {
			// Looked up by reflection so the growthy module stays optional; if it is absent, this
			// is only logged and startup continues.
			Class<?> cls = Class.forName("com.linecorp.trident.interop.growthy.TridentGrowthyLaunchReferrer");
			Class<?>[] param = new Class<?>[] {Context.class, Uri.class};
			Method saveLaunchUri = cls.getDeclaredMethod("saveLaunchUri", param);
			if (!saveLaunchUri.isAccessible()) {
				// Allows calling the method even if it is not public. invoke(null, ...) means it
				// must be static.
				saveLaunchUri.setAccessible(true);
			}
			// getData() is null when the app was launched without a URI; it is passed on as is.
			Object[] parameter = new Object[] {getApplicationContext(), getIntent().getData()};
			saveLaunchUri.invoke(null, parameter);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException:" + e);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException:" + e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "InvocationTargetException:" + e.getTargetException());
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e);
		}
		
		// load native libraries and modules
		try{
			if( TridentNative.loadNativeModules() == false ){
				Log.e(TAG, "Failed to load native lib and modules!!!");
			}
		} catch ( Exception e ){
			e.printStackTrace();
		}

		// Runs last, after the native modules have been loaded.
		super.onCreate(savedInstanceState);
	}
		
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent( intent );
		
		// save the launch uri through the growthy module, if it is present
		try {
			Class<?> cls = Class.forName("com.linecorp.trident.interop.growthy.TridentGrowthyLaunchReferrer");
			Class<?>[] param = new Class<?>[] {Context.class, Uri.class};
			Method saveLaunchUri = cls.getDeclaredMethod("saveLaunchUri", param);
			if (!saveLaunchUri.isAccessible()) {
				saveLaunchUri.setAccessible(true);
			}
			// Uses the delivered intent's URI, because getIntent() still returns the intent that
			// first started the activity.
			Object[] parameter = new Object[] {getApplicationContext(), intent.getData()};
			saveLaunchUri.invoke(null, parameter);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "ClassNotFoundException:" + e);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException:" + e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "InvocationTargetException:" + e.getTargetException());
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e);
		}
	}
	
	/*
	 * forward messages to native trident 
	 */
	@Override
    protected void onPause() {
		super.onPause();
		
		// send event to trident
		TridentNative.onPause();
	}
	@Override
    protected void onResume(){
		super.onResume();
		
		// send event to trident
		TridentNative.onResume();
    }
    
	/*
	 * forward activity results to native trident
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// send event to trident
		TridentNative.onActivityResult(requestCode, resultCode, data);
	}
}
