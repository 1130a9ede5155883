/*
 * Receives push messages through the npush FCM base service and turns each one into a system
 * notification, unless the app is in the foreground. The service is also its own activity
 * lifecycle listener. The first onRegistered registers it, and resume and pause calls keep the
 * static count that isForeground reads before onMessage calls setNotification. setNotification
 * takes its title and text from the fcm_bundle extra when present, resolves a launch URI through a
 * helper class found by reflection, and posts each notification under a new id.
 */
package com.linecorp.LGBB3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.navercorp.npush.FcmBaseIntentService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class FcmIntentService extends FcmBaseIntentService implements Application.ActivityLifecycleCallbacks {
    public static final int GROUP_SUMMARY_NOTIFICATION_ID = 1000;
    public static final String GROUP_KEY = "group_key";
    private static final String TAG = "FcmIntentService";

    /**
     * Counts resumed activities, plus one when the callbacks are registered while the app is in
     * the foreground. It is static, so all instances share it, and it is updated without
     * synchronization.
     */
    private static int count = 0;
    /** The callbacks are registered once per process, by the first onRegistered. */
    private static boolean callbacksRegistered = false;

    @Override
    public void onRegistered(Context applicationContext, String registrationId) {
        Log.i(TAG, "onRegistered(): registrationId : " + registrationId);

        // The static flag stops later registrations from adding another listener instance, which
        // would count every resume and pause twice.
        if (!callbacksRegistered && applicationContext != null && applicationContext.getApplicationContext() != null) {
            callbacksRegistered = true;
            // Counts the activity resumed now, whose resume the callbacks registered here missed.
            ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(state);
            if (state.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                count++;
            }

            ((Application) applicationContext
                .getApplicationContext())
                .registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    protected void onError(Context applicationContext, String errorMessage, int failType) {
        Log.i(TAG, "onError() errorMessage: " + errorMessage + ", failType: " + failType);
    }

    @Override
    protected void onMessage(Context applicationContext, Intent intent, String payload) {
        Log.i(TAG, "onMessage() payload: " + payload);
        Log.i(TAG, "onMessage() getExtras: " + intent.getExtras().toString());
        // Pushes that arrive while an activity is resumed are dropped, not queued, so nothing is
        // shown for them later.
        if (isForeground()) {
            Log.d(TAG, "Ignore remote push while on foreground.");
            return;
        }
        setNotification(applicationContext, intent, payload);
    }

    @Override
    protected void onUnregistered(Context applicationContext, String registrationId) {
        Log.i(TAG, "onUnregistered(): registrationId : " + registrationId);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Paired with the decrement in onActivityPaused; the count stays balanced only while each
        // resume is matched by one pause.
        count++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        count--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * True while at least one activity is between resume and pause, or after registering in the
     * foreground until the matching pause.
     */
    public static boolean isForeground() {
        return count > 0;
    }

    /**
     * Starts at 1 and is incremented before use, so the first notification gets id 2 and each
     * later one a new id. Notifications therefore stack instead of replacing one another.
     */
    static AtomicInteger lastNotificationId = new AtomicInteger(1);
    private static String simpleUri(String appId) {
        return appId.toLowerCase(Locale.ENGLISH) + "://";
    }

    public static void setNotification(Context context, Intent intent, String msg) {
        PowerManager pm = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
        // 5초 깨움
        PowerManager.WakeLock wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "NPush_FCM");
        // The timed acquire releases itself after 5000 ms, so no release call is needed.
        wakeLock.acquire(5000);

        Resources resources = context.getResources();

        // The default title is the app_name string; a non-empty bundle title below replaces it.
        int resAppId = resources.getIdentifier("app_name", "string", context.getPackageName());
        String title = context.getString(resAppId);
        String appId = LGPJRConstants.APP_ID;

        // Sound 개별설정 파일 설정
        int resourceId = context.getResources()
                                .getIdentifier(context.getPackageName() + ":raw/common_push", null, null);
        // If the common_push resource is missing, getIdentifier returns 0 and the URI ends in
        // "/0".
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId);

        // Bundle 값 확인
        if (intent != null && intent.getExtras() != null) {
            // Only the nested Bundle under fcm_bundle is read. A null or empty title or content
            // leaves the defaults in place: the app name and the payload passed in.
            Bundle bundle = intent.getExtras().getBundle("fcm_bundle");
            if (bundle != null) {
                String intentTitle = bundle.getString("title");
                Log.d(TAG, "intentTitle :: [" + intentTitle + "]");
                if (intentTitle != null && !intentTitle.isEmpty()) {
                    title = intentTitle;
                }
                String intentContent = bundle.getString("content");
                Log.d(TAG, "intentContent :: [" + intentContent + "]");
                if (intentContent != null && !intentContent.isEmpty()) {
                    msg = intentContent;
                }
                bundle.getString("imageUrl");
            } else {
                Log.d(TAG, "fcm_bundle is null");
            }
        }

        Log.d(TAG, " title:" + title);
        Log.d(TAG, " appId:" + appId);
        Log.d(TAG, "payload:" + msg);

        Intent pushDisplayIntent = new Intent(Intent.ACTION_VIEW);
        pushDisplayIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {
            Class<?> pushHelperClass = Class.forName("com.linecorp.trident.interop.growthy.TridentGrowthyPushHelper");
            Method pushUriMethod = pushHelperClass.getDeclaredMethod("getPushUri",
                    Intent.class, String.class);

            if (!pushUriMethod.isAccessible()) pushUriMethod.setAccessible(true);
            // The method is static, hence the null receiver. The string it returns becomes the
            // intent's data, so tapping the notification opens that URI.
            String pushUri = (String)pushUriMethod.invoke(null, intent, appId);

            Log.d(TAG, "pushUri:" + pushUri);
            Uri uri = Uri.parse(pushUri);
            pushDisplayIntent.setData(uri);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException:" + e);
            pushDisplayIntent.setData(Uri.parse(simpleUri(appId)));
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException:" + e);
            pushDisplayIntent.setData(Uri.parse(simpleUri(appId)));
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException:" + e.getTargetException());
            pushDisplayIntent.setData(Uri.parse(simpleUri(appId)));
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e);
            pushDisplayIntent.setData(Uri.parse(simpleUri(appId)));
        }

        // Request code 0 with FLAG_UPDATE_CURRENT: a pending intent equal to an earlier one (same
        // action and data) is reused with its extras updated, not created anew.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                pushDisplayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;

        // From API 26 a channel keyed and named by APP_ID is required. Once a channel with that id
        // exists, creating it again keeps its first sound and importance. The sound set here
        // therefore applies only if neither this method nor LGBB3MainActivity created the channel
        // earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chId = appId, chName = appId;

            NotificationChannel channel = new NotificationChannel(chId, chName, NotificationManager.IMPORTANCE_DEFAULT);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            Log.d(TAG, "Sound Uri :: " + soundUri);
            channel.setSound(soundUri, att);
            channel.setShowBadge(false);

            notiMgr.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(context, chId);
            builder.setChannelId(chId);

            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        Resources res = context.getResources();

        Log.d(TAG, context.getPackageName() + ":drawable/ic_stat2");
        Log.d(TAG, " check title:" + title);

        // Reached only when app_name itself is empty, since a non-empty bundle title would already
        // have replaced it; the lookup repeats the one above.
        if (title.isEmpty()) {
            resAppId = res.getIdentifier("app_name", "string", context.getPackageName());
            title = context.getString(resAppId);
            Log.d(TAG, " re-set title:" + title);
        }

        // 큰 아이콘 설정
        Bitmap large_icon = BitmapFactory.decodeResource(resources, resources.getIdentifier(context.getPackageName() + ":mipmap/app_icon", null, null));
        builder.setLargeIcon(large_icon);

        //첫번째 방식 - 생성한 Sound uri 사용.
        builder.setSound(soundUri);

        Log.d(TAG, " SDK INT:" + Build.VERSION.SDK_INT);
        Log.d(TAG, " res identifier:" + res.getIdentifier(context.getPackageName() + ":drawable/ic_stat2_white", null, null));
        // Icon 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both branches use the same small icon; Lollipop and later also get an accent colour.
            builder.setSmallIcon(res.getIdentifier(context.getPackageName() + ":drawable/ic_stat2_white", null, null));
            builder.setColor(-10773029);
        } else {
            builder.setSmallIcon(res.getIdentifier(context.getPackageName() + ":drawable/ic_stat2_white", null, null));
        }

        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        // BigTextStyle shows the whole message when the notification is expanded, while
        // setContentText gives the collapsed one-line text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        builder.setContentText(msg);
        builder.setContentIntent(contentIntent);

        // Only vibration comes from the defaults, so the sound set above plays before API 26. From
        // API 26 the channel's sound applies instead.
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);

        // Auto-cancel removes the notification once it is tapped.
        notiMgr.notify(lastNotificationId.incrementAndGet(), builder.build());
    }
}
