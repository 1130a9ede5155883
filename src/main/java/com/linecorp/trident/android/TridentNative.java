/*
 * Static bridge between the current Activity and a native engine. setActivity must run before
 * loadNativeModules. loadNativeModules reads the activity's manifest meta-data and loads the main
 * library, then dependency libraries, then plugin libraries, registering each plugin with native
 * code. Lifecycle hooks forward to native code only after setStarted(true). Actions posted while
 * no activity is set are queued under m_mainActivityMutex and replayed on the UI thread at the
 * next onResume.
 */
package com.linecorp.trident.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TridentNative {
	static private final String TAG = "TridentNative";

	/**
	 * Set through setStarted. Every lifecycle forward and UI-thread callback checks it, so nothing
	 * reaches native code while it is false.
	 */
	static private boolean m_started = false;
	static private Activity m_activity = null;

	/**
	 * Guards m_lostActions between threads that queue actions through runAction and onResume,
	 * which drains the queue.
	 */
	public static Object m_mainActivityMutex = new Object();

	static public Activity activity() {
		return m_activity;
	}

	/**
	 * The activity is used at once to find its files directory, so a null argument throws here.
	 */
	static public void setActivity(Activity activity) {
		m_activity = activity;

		// Make sure that /files folder exists.
		String path = m_activity.getFilesDir().getAbsolutePath();
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdir()) {
		}
	}

	static public Context getApplicationContext() {
		return m_activity == null ? null : m_activity.getApplicationContext();
	}

	/**
	 * Holds actions posted through runAction while no activity is set. onResume drains it.
	 */
	private static ArrayList<Runnable> m_lostActions = new ArrayList<Runnable>();
	/**
	 * Makes loadNativeModules run only once. The flag is set only after every library has loaded,
	 * so a throw midway leaves it false and the next call starts over.
	 */
	private static boolean m_loaded = false;


	/**
	 * Returns false while no activity is set. Loading failures, such as a missing library,
	 * propagate as exceptions.
	 */
	public static boolean loadNativeModules() throws Exception {
        if (m_loaded)
            return true;

		if (m_activity == null)
			return false;

		// Preload nelo2bridge library.
		System.loadLibrary("nelo2bridge");

		// Read ActivityInfo from current application's manifest, to find
		// trident library.
		ActivityInfo info = m_activity.getPackageManager().getActivityInfo(
				m_activity.getComponentName(),
				PackageManager.GET_META_DATA);

		// Load trident library.
		String tridentLibraryName = null;
		// The main library name comes from the activity's meta-data under TRIDENT_LIB_KEY.
		if (info.metaData.containsKey(TRIDENT_LIB_KEY)) {
			tridentLibraryName = info.metaData.getString(
                    TRIDENT_LIB_KEY);
		}
		System.loadLibrary(tridentLibraryName);

		// Load dependencies.
		if (info.metaData.containsKey(TRIDENT_DEPS_RES_ID_KEY)) {
			// Read library names from a string array resource.
			ArrayList<String> deps = new ArrayList<String>();
			// The meta-data holds a string-array resource id. Each entry is a library name for
			// System.loadLibrary, so "foo" loads libfoo.so.
			int arrayResourceId = info.metaData.getInt(
					TRIDENT_DEPS_RES_ID_KEY);
			deps.addAll(Arrays.asList(m_activity.getResources().
					getStringArray(arrayResourceId)));

			// Load dependent libraries.
			for (String d : deps) {
				Log.d(TAG, "loading trident dep lib: " + d);
				// Dependencies load after the main library and before any plugin.
				System.loadLibrary(d);
			}
		}

		// Read plugin module names.
		ArrayList<String> modules = new ArrayList<String>();
		if (info.metaData.containsKey(TRIDENT_MODULES_RES_ID_KEY)) {
			int arrayResourceId = info.metaData.getInt(
					TRIDENT_MODULES_RES_ID_KEY);
			modules.addAll(Arrays.asList(m_activity.getResources().
					getStringArray(arrayResourceId)));
		}

		// Load modules, and register trident plugin.
		for (String m : modules) {
			Log.d(TAG, "loading trident plugin: " + m);
			System.loadLibrary(m);
			// Each plugin is registered with native code under its library name, right after that
			// library loads.
			nativeRegisterPlugin(m);
		}

		m_loaded = true;
		return m_loaded;
	}

	public static void onTrimMemory(int level) {
		// Only trim levels at or above TRIM_MEMORY_UI_HIDDEN count as entering the background.
		// That covers the UI-hidden level and the more severe levels above it.
		if (TridentNative.started() && level >= Application.TRIM_MEMORY_UI_HIDDEN) {
			nativeOnActivityEnterBackground();
		}
	}

	public static void onPause() {
		if (TridentNative.started())
			nativeOnActivityPaused();
	}

	public static void onResume() {
		if (TridentNative.started()) {
			ArrayList<Runnable> resumedActions;
			synchronized (m_mainActivityMutex) {
				// The queue is copied and cleared under the lock and then run outside it, so
				// runAction callers are not blocked while actions are handed to the UI thread.
				resumedActions = new ArrayList<Runnable>(getLostActions());
				clearLostActions();
			}

			Iterator<Runnable> itr = resumedActions.iterator();
			while (itr.hasNext()) {
				m_activity.runOnUiThread(itr.next());
			}
			// runOnUiThread runs each action at once when already on the UI thread and posts it
			// otherwise. Native resume is notified only after every queued action has been handed
			// over.
			nativeOnActivityResume();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (TridentNative.started()) {
			nativeOnActivityResult(requestCode, resultCode, data);
		}
	}

	public static void startIntent(Intent intent, int requestCode) {
		// Must be called on the UI thread and after setActivity, since it uses m_activity
		// directly.
		m_activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Unlike startIntent, this posts the launch to the UI thread, so it can be called from any
	 * thread once an activity is set.
	 */
	public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	static boolean started() {
		return m_started;
	}

	static void setStarted(boolean started) {
		m_started = started;
	}

	static private ClassLoader classLoader() {
		return m_activity.getClassLoader();
	}

	static private Resources getResources() {
		return m_activity.getResources();
	}

	static private AssetManager getAssets() {
		return m_activity.getAssets();
	}

	static private ArrayList<Runnable> getLostActions() {
		return m_lostActions;
	}

	static private void clearLostActions() {
		m_lostActions.clear();
	}

	/**
	 * Returns true when the action went to the UI thread, or false when it was queued for the next
	 * onResume.
	 */
	static private boolean runAction(Runnable action) {
		if ( m_activity == null ) {
			synchronized (m_mainActivityMutex) {
				m_lostActions.add(action);
			}
		}
		else {
			m_activity.runOnUiThread(action);
		}
		return m_activity != null;
	}

	/**
	 * The native caller passes an id, and that id is handed back to native code on the UI thread,
	 * but only if started() is still true when the runnable runs.
	 */
	static private void runOnUiThread(final long id) {
		runAction(new Runnable() {
			public void run() {
				if (started() == true) {
					nativeOnAndroidUiThread(id);
				}
			}
		});
	}

	@SuppressWarnings("unused")
	static private String getWifiMacAddress() {
		String address = "";
		try {
			String WifiInterfaceName = "wlan0";
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {

				if (!intf.getName().equalsIgnoreCase(WifiInterfaceName)) continue;

				byte[] mac = intf.getHardwareAddress();
				if (mac==null) return "";

				StringBuilder buf = new StringBuilder();
				for (int idx=0; idx<mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));       
				// Drops the trailing colon that the loop leaves after the last byte.
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
				Log.d(TAG, "mac: " + buf.toString());
				address = buf.toString();
				break;
			}
		} catch (Exception ex) {
		}

		return address;
	}

	static private native void nativeRegisterPlugin(String moduleId);
	static private native void nativeOnActivityEnterBackground();
	static private native void nativeOnActivityPaused();
	static private native void nativeOnActivityResume();
	static private native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
	static private native void nativeOnAndroidUiThread(long function);

	/**
	 * Manifest meta-data keys that loadNativeModules reads from the activity that was set.
	 */
	static private final String TRIDENT_LIB_KEY = "android.app.trident_lib";
	static private final String TRIDENT_DEPS_RES_ID_KEY = "android.app.trident_deps_resource_id";
	static private final String TRIDENT_MODULES_RES_ID_KEY = "android.app.trident_modules_resource_id";
}
