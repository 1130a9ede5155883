/*
 * Posts a prebuilt Notification carried in a broadcast, unless LGPJRNative.isForegroundPackage()
 * reports true, in which case the notification is dropped. The notification object and its id both
 * arrive as intent extras.
 */
package com.linecorp.LGBB3.push.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.linecorp.LGBB3.LGPJRConstants;
import com.linecorp.LGBB3.LGPJRNative;

public class LocalNotificationReceiver extends BroadcastReceiver {
	public static String ACTION = "com.linecorp.LGBB3.push.action.receive.local";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "onReceive");

		Log.d("Unity", "onReceive");
		Notification notification = intent.getParcelableExtra(LGPJRConstants.NOTIFICATION);
		// A missing id falls back to 0, so two such broadcasts without an id replace each other's
		// notification.
		int notificationId = intent.getIntExtra(LGPJRConstants.NOTIFICATION_ID, 0);
		Log.d("Unity", "notificationId:" + notificationId);
		if (LGPJRNative.isForegroundPackage()) {
			Log.d("Unity", "Ignore local push while on foreground. notificationId : " + notificationId);
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);
	}
}
