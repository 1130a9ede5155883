/*
 * Broadcast receiver that passes one install or referral broadcast to two SDK receivers in turn:
 * Growthy's install listener, then the promotion SDK's referrer receiver, each with the same
 * context and intent. If the intent also carries a data URI, it is reported to promotion tracking
 * as a deep link.
 */
package com.linecorp.LGBB3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.receiver.InstallReferrerReceiver;
import com.linecorp.trident.interop.growthy.TridentGrowthyInstallListener;

public class LGBB3ReferrerCatcher extends BroadcastReceiver {
    public static final String TAG = LGBB3ReferrerCatcher.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Receive from Google-play
        new TridentGrowthyInstallListener().onReceive(context, intent);
        new InstallReferrerReceiver().onReceive(context, intent);
        Uri dataUri = intent.getData();

        if (dataUri != null) {
            Log.d(TAG, "sendTrackingDeeplink " + dataUri);
            PromotionManager
                .sharedInstance()
                .sendTrackingDeeplink(context, dataUri);
        }
    }
}
