/*
 * Connects Unity to the Api SDK. Reflection finds a player class, its current Activity and a
 * method taking three Strings, all named by Api.decode strings. InitializeFromUnity runs once and
 * registers a listener that joins each callback's code, result code and data into one string, then
 * passes it to that method with a fixed object name and method name. InitializeFromUnity and
 * InspectFromUnity both take the application context from the Activity found by reflection.
 */
package com.linecorp.air.sdk;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityApi {

	private static Activity unityActivity = null;
	private static Class<?> unityPlayerClass = null;
	private static Method sendMessageMethod = null;

	private static final String listenerObjectName = Api.decode("49b295316f839d1b");
	private static final String listenerMethodName = Api.decode("4ee1c20e4dcece2174c0e82c68");

	/**
	 * Set before the listener is built, so later InitializeFromUnity calls return 0 without
	 * registering again.
	 */
	private static boolean initialized = false;

	// convenience method for unity (for enum)
	public static int AirSetPhase(int phase) {

		// Phase 1 maps to debug; every other value, 0 included, maps to release.
		return Api.AirSetPhase((phase == 1)
			? Api.AirPhase.AIR_PHASE_DEBUG
			: Api.AirPhase.AIR_PHASE_RELEASE);
	}

	public static int InitializeFromUnity(int pid, String action) {

		if (initialized) {
			return 0;
		}
		initUnityReflection();

		initialized = true;

		Api.OnAirCallbackListener listener = new Api.OnAirCallbackListener() {

			@Override
			public void onAirCallback(Api.AirCallbackType callbackType, int resultCode, String resultData) {

				// Reflection runs again on every callback, so the Activity and method are read
				// fresh each time.
				initUnityReflection();

				// If the player class was never found, the callback is dropped without a message.
				if (unityPlayerClass != null) {

					// The callback code, result code and data are joined with the separator from
					// Api.decode("3b").
					String dataString = String.valueOf(callbackType.code) + Api.decode("3b") + resultCode + Api.decode("3b") + resultData;

					try {
						// Reflection errors are printed and that one callback is lost; the
						// listener keeps working for later calls.
						sendMessageMethod.invoke(unityPlayerClass, listenerObjectName, listenerMethodName, dataString);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		};

		// unityActivity comes from the initUnityReflection call above.
		return Api.AirInitialize(unityActivity.getApplicationContext(), listener, pid, action);
	}

	public static int InspectFromUnity(int port, int timeout) {

		// Needs unityActivity to have been set by an earlier initUnityReflection, as
		// InitializeFromUnity does.
		return Api.AirInspect(unityActivity.getApplicationContext(), port, timeout);
	}

	private static void initUnityReflection() {

		// Each lookup failure is caught and printed. Fields assigned before the failing step keep
		// their new values, and later ones keep whatever they held before.
		try {
			unityPlayerClass = Class.forName(Api.decode("728da04f38d5da491582be4923d4cb4d15dbad2155a7ad2b4696b70f6899"));
			Field currentActivityField = unityPlayerClass.getField(Api.decode("6cf9ea3a7cd6e72044ccd81046e8ca"));
			currentActivityField.setAccessible(true);

			unityActivity = (Activity) currentActivityField.get(unityPlayerClass);

			sendMessageMethod = unityPlayerClass.getDeclaredMethod(Api.decode("45ba81266b8d9e076faf843861aba528"), String.class, String.class, String.class);
			sendMessageMethod.setAccessible(true);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

}
