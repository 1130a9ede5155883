/*
 * Main game activity built on the Trident Unity player activity, wiring in the deep-link,
 * promotion tracking and share plugins. On creation it clears this app's notifications, hands the
 * launch URI to the deep-link service and to promotion tracking, sets up the share plugin and
 * makes sure the notification channel exists. onNewIntent repeats the deep-link steps for intents
 * delivered to the running activity, and onActivityResult forwards results to the share plugin.
 */
package com.linecorp.LGBB3;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.linecorp.androiddeeplinkservice.AndroidDeepLinkServiceClass;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.share.ShareNative;
import com.linecorp.trident.unity.TridentUnityPlayerActivity;

import java.util.List;

public class LGBB3MainActivity extends TridentUnityPlayerActivity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // [DDS] SDK 초기화에 deeplink를 전달해줘야 합니다.
        Log.d(LGPJRConstants.LOG_TAG, "onNewIntent start");
        // The delivered intent's URI: getIntent() still returns the intent that started the activity.
        AndroidDeepLinkServiceClass.getInstance().setDeepLinkUrl(intent.getDataString());
        // [PION] Tracking Deeplink 를 전달해줘야 합니다.
        Uri dataUri = intent.getData();

        if (dataUri != null) {
            Log.d(LGPJRConstants.LOG_TAG, "[LGBB3MainActivity.onNewIntent]sendTrackingDeeplink: " + dataUri);

            PromotionManager
                .sharedInstance()
                .sendTrackingDeeplink(this, dataUri);
        }
        Log.d(LGPJRConstants.LOG_TAG, "onNewIntent end");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including pushes from FcmIntentService,
        // each time the activity is created.
        mgr.cancelAll();

        Log.d(LGPJRConstants.LOG_TAG, "onCreate start");
        // [DDS] SDK 초기화에 deeplink를 전달해줘야 합니다.
        AndroidDeepLinkServiceClass.getInstance().setDeepLinkUrl(this.getIntent().getDataString());

        // [OSShare] OSShare 초기화
        // OSShare Plugin 에서 사용할 Activity 설정
        ShareNative.setActivity(this);
        // OSShare Plugin 에서 사용할 RequestCode 설정
        ShareNative.setOSShareRequestCode(2000);
        // Creates the same APP_ID channel that FcmIntentService posts to, so the channel's sound
        // is fixed before the first push arrives.
        _createNotificationChannel(this);

        Intent intent = getIntent();
        // [PION] Tracking Deeplink 를 전달해줘야 합니다.
        Uri dataUri = intent.getData();
        // Only URIs carried by the launch intent are reported; a plain launcher start has no data
        // and sends nothing.
        if (dataUri != null) {
            Log.d(LGPJRConstants.LOG_TAG, "[LGBB3MainActivity.onNewIntent]sendTrackingDeeplink: " + dataUri);
            PromotionManager
                .sharedInstance()
                .sendTrackingDeeplink(this, dataUri);
        }
        Log.d(LGPJRConstants.LOG_TAG, "onCreate end");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on after super, whatever its request code.
        ShareNative.onActivityResult(requestCode, resultCode, data);
        Log.d(LGPJRConstants.LOG_TAG, "[LGBB3MainActivity.onActivityResult] requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LGPJRConstants.LOG_TAG, "[LGBB3MainActivity.onPause]");
    }

    @Override
    protected void onResume() {
        Log.d(LGPJRConstants.LOG_TAG, "[LGBB3MainActivity.onResume]");
        {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Logs the top activity of up to 100 tasks before super.onResume runs; from API 21 the
            // system returns only this app's own tasks.
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(100);

            for (int i = 0; i < info.size(); i++)
            {
                Log.i(LGPJRConstants.LOG_TAG, "Activity : " + info.get(i).topActivity.getClassName());
            }
            Log.i(LGPJRConstants.LOG_TAG, "Resume complete");
        }
        super.onResume();
    }

    private void _createNotificationChannel(Context context) {
        NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chId = LGPJRConstants.APP_ID;
            String chNm = LGPJRConstants.APP_ID;

            // An existing channel is left as it is, since its sound can't be changed after
            // creation; only a missing one is built.
            NotificationChannel channel = notiMgr.getNotificationChannel(chId);
            if (channel == null) {
                channel = new NotificationChannel(chId, chNm, NotificationManager.IMPORTANCE_DEFAULT);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

                channel.setSound(LGPJRNative.getSoundUri(context, "common_push"), audioAttributes);
                notiMgr.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, chId);

            builder.setSound(LGPJRNative.getSoundUri(context, "common_push"));
            builder.setChannelId(chId);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);

        }
    }
}
