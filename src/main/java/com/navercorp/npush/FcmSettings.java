/*
 * Resolves and stores the name of the intent service class that receives push intents. The name is
 * read once from private preferences, or built from the package name, and then cached in a static
 * field. The setter updates the preference and the cache together.
 */
package com.navercorp.npush;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmSettings {
	private static final String PREF_CLASSNAME = "com.nhn.android.fcm";
    private static final String KEY_CLASSNAME = "className";

    private static String intentServiceClassName = null;
    
    public static String getIntentServiceClassName(Context context) {
        // After the first call the preference is not read again, so changes must go through
        // setIntentServiceClassName.
        if(intentServiceClassName == null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_CLASSNAME, Context.MODE_PRIVATE);
            String className = sp.getString(KEY_CLASSNAME, null);
            if(className == null){
                // For example, package "com.example.app" gives "com.example.app.FcmIntentService".
                className = context.getPackageName() + FcmBaseIntentService.DEFAULT_INTENT_SERVICE_CLASS_NAME;
            }
            intentServiceClassName = className;                
        }
        FcmLogger.d("[FcmSettings] Get IntentService ClassName : " + intentServiceClassName);
        return intentServiceClassName;
    }

    public static void setIntentServiceClassName(Context context, String className) {
        SharedPreferences sp = context.getSharedPreferences(PREF_CLASSNAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the cache is updated.
        sp.edit().putString(KEY_CLASSNAME, className).commit();
        intentServiceClassName = className;
        FcmLogger.d("[FcmSettings] Set IntentService ClassName : " + className);
    }
}
