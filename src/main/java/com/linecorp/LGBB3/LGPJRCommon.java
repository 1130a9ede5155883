/*
 * Static helpers for native code: the Unity player's current activity, and a check whether the
 * screen is on while the base player activity is on top.
 */
package com.linecorp.LGBB3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class LGPJRCommon {
    public static Activity GetUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    public static boolean isForegroundPackage(Context context) {
        boolean isForegroundPackage = false;

        if (context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive is used above API 19 and isScreenOn otherwise. With the screen off the
            // method returns false without looking at tasks, and a null context also gives false.
            final boolean isScreenOn = (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? pm.isInteractive() : pm.isScreenOn());

            if (isScreenOn) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the most recent task is checked, and its top activity's class name must
                // equal BASE_ACTIVITY_NAME exactly.
                List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
                for(ActivityManager.RunningTaskInfo info : taskList) {
                    Log.d(LGPJRConstants.LOG_TAG, "current topActivity : " + info.topActivity);
                    Log.d(LGPJRConstants.LOG_TAG, "current activity : " + info.baseActivity);

                    if(info.topActivity.getClassName().equals(LGPJRConstants.BASE_ACTIVITY_NAME)) {
                        isForegroundPackage = true;
                        break;
                    }
                }
            }
        }

        return isForegroundPackage;
    }
}
