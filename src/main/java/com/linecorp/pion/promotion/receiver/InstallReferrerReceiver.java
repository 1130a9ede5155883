/*
 * Stores a deferred deep link from the Play install referrer, but only while PromotionCache
 * reports a first launch. An empty referrer becomes an organic tracking link, and any other
 * referrer is validated by MarketingManager. The install time is appended as the "installReferrer"
 * query parameter. The link is then cached together with a send-install-log flag. Clearing the
 * first-launch flag at the end makes every later broadcast return at the guard.
 */
package com.linecorp.pion.promotion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.linecorp.pion.promotion.marketing.MarketingManager;
import com.linecorp.pion.promotion.util.PromotionCache;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This BroadcastReceiver handles the referrer from Play store and stores it for Deferred Deep Linking
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = "PION_INSTALL_REFERRER";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Once the flag is cleared at the end of this method, any repeated referrer broadcast
        // stops here without touching the cached link.
        if (PromotionCache.getInstance().isFirstLaunch(context) == false) {
            Log.d(TAG, "InstallReferrerReceiver already used");
            return;
        }
        Log.d(TAG, "Start install referrer receiver");

        final String rawReferrerString = intent.getStringExtra("referrer");
        Uri referrer;
        // A missing extra and an empty string are both treated as an organic install, so Uri.parse
        // never sees null.
        if (rawReferrerString == null || rawReferrerString.isEmpty()) {  // organic install
            referrer = MarketingManager.getInstance().makeOrganicTrackingLink("");
        } else {
            referrer = MarketingManager.getInstance().validateTrackingDeeplink(Uri.parse(rawReferrerString));
        }

        // add installReferrer query param with the install date.
        // The zone offset is written with a colon (e.g. +0900 -> +09:00).
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") {
            @Override
            public StringBuffer format(Date date, StringBuffer toAppendTo, java.text.FieldPosition pos) {
                StringBuffer stringBuffer = super.format(date, toAppendTo, pos);
                // The Z pattern always ends in a sign and four offset digits, so inserting two
                // characters before the end puts the colon between offset hours and minutes.
                return stringBuffer.insert(stringBuffer.length() - 2, ':');
            }
        };
        String currentDateAndTime = dateFormat.format(new Date());
        referrer = referrer.buildUpon().appendQueryParameter("installReferrer", currentDateAndTime).build();

        Log.d(TAG, "install referrer deeplink : " + referrer);

        // Both values are written before the first-launch flag is cleared, so the guard at the top
        // only blocks after they are stored.
        PromotionCache.getInstance().setShouldSendInstallLog(context, true);
        PromotionCache.getInstance().setDeferredDeeplink(context, referrer.toString());

        // Clearing the flag here makes the guard at the top return early on every later call.
        PromotionCache.getInstance().setFirstLaunch(context, false);

    }
}
