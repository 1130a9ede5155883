/*
 * Turns incoming deeplinks into tracking acknowledgements sent through NetworkManager, and holds
 * them in a shared static map until both this manager and PromotionManager are initialized.
 * initialize stores the phase, cache and log. It then takes one of three paths: it replays a
 * cached deferred deeplink, or on first launch asks the server for a deferred link and flushes the
 * queue from that callback, or otherwise sends an organic link if nothing is queued and flushes at
 * once. sendTrackingLinkAck normalizes each link through validateTrackingDeeplink, keys it by its
 * trackingId query value, and drops the entry when the server reports success.
 */
package com.linecorp.pion.promotion.marketing;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.model.PendingDeeplink;
import com.linecorp.pion.promotion.network.NetworkManager;
import com.linecorp.pion.promotion.network.model.NeloLog;
import com.linecorp.pion.promotion.util.PromotionCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketingManager {
    private final String TAG = "PION_M_Manager";

    private Promotion.Phase mPhase;
    private PromotionCache mCache;
    private NeloLog mNeloLog;

    private static MarketingManager instance;
    /**
     * Set to true only at the end of initialize, so any later initialize call returns early. An
     * early return for a null phase or cache leaves it false, so a later call can try again.
     */
    private volatile AtomicBoolean isInitialized = new AtomicBoolean(false);

    /**
     * Keyed by the trackingId query value and shared by every instance. Entries marked pending
     * arrived before initialization and are resent by flushPendingDeeplink.
     */
    private static Map<String, PendingDeeplink> pendingDeeplink = new HashMap<>();

    public MarketingManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MarketingManager getInstance() {
        if (instance == null) {
            instance = new MarketingManager();
        }
        return instance;
    }

    public void initialize(final Context context, Promotion.Phase phase, PromotionCache cache, NeloLog neloLog) {
        if (isInitialized.get()) {
            return;
        }
        mPhase = phase;
        mCache = cache;
        mNeloLog = neloLog;
        // Links acknowledged while this returns early stay queued as pending, because
        // isInitialized is still false.
        if (mPhase == null || mCache == null) {
            return;
        }

        boolean waitRTCDeferredLink = false;

        String deferredDeeplink = mCache.getDeferredDeeplink(context);
        // isInitialized is still false at this point, so sendTrackingLinkAck only queues the link
        // as pending, and the flush below sends it. Storing an empty string means the next launch
        // fails this test and does not replay the link.
        if (mCache.isShouldSendInstallLog(context) && deferredDeeplink != null && !deferredDeeplink.isEmpty()) {
            sendTrackingLinkAck(context, Uri.parse(deferredDeeplink));
            mCache.setDeferredDeeplink(context, "");
        } else if (mCache.isFirstLaunch(context)) {
            // Clears the first-launch flag before the request, so later launches skip the server
            // lookup. The flag also defers the flush to the callback.
            PromotionCache.getInstance().setFirstLaunch(context, false);
            waitRTCDeferredLink = true;
            NetworkManager.OnNetworkResultListener<String> listener = new NetworkManager.OnNetworkResultListener<String>() {
                @Override
                public void onResult(String deeplink) {
                    // A null result means the install had no deferred link, so an organic link is
                    // reported instead.
                    if (deeplink != null) {
                        Log.d(TAG, String.format("deferred link found : [%s]", deeplink));
                        sendTrackingLinkAck(context, Uri.parse(deeplink));
                    } else {
                        // Organic
                        sendTrackingLinkAck(context, makeOrganicTrackingLink(""));
                    }
                    // Sends everything still marked pending, including any link that arrived while
                    // the lookup was running.
                    flushPendingDeeplink(context);
                }

                @Override
                public void onFail(Exception e) {
                    Log.d(TAG, "deferred link not found");
                    // Organic
                    sendTrackingLinkAck(context, makeOrganicTrackingLink(""));
                    flushPendingDeeplink(context);
                }
            };
            NetworkManager.getInstance().getDeferredDeeplink(context, mPhase, mCache, listener);
        }
        // Set after the branches, so a link acknowledged inside the first branch is queued, not
        // sent.
        isInitialized.set(true);
        if (!waitRTCDeferredLink) {
            // An organic acknowledgement is sent only when no link is queued. This way a launch
            // without any link still reports one, while queued links take its place.
            if (pendingDeeplink.isEmpty()) {
                // Organic
                sendTrackingLinkAck(context, makeOrganicTrackingLink(""));
            }
            flushPendingDeeplink(context);
        }
    }

    public void sendTrackingLinkAck(final Context context, final Uri deeplink) {
        if (deeplink == null) {
            Log.e(TAG, "deeplink is null");
            return;
        }

        Log.d(TAG, String.format("get deeplink : [%s]", deeplink.toString()));

        // Every path through validation returns a URI that carries a trackingId query parameter,
        // so the map key below is present.
        final Uri validateTrackingDeeplink = validateTrackingDeeplink(deeplink);

        Log.d(TAG, String.format("Add tracking link : [%s]", validateTrackingDeeplink.toString()));
        final String trackingId = validateTrackingDeeplink.getQueryParameter("trackingId");
        // Replaces any earlier entry with the same key. All organic links share the key ORGANIC,
        // so only the latest organic link survives.
        pendingDeeplink.put(trackingId,
                PendingDeeplink.builder().deeplink(validateTrackingDeeplink).isPending(true).build());

        // Both managers must be ready. Otherwise the entry stays pending and is sent later by
        // flushPendingDeeplink.
        if (!PromotionManager.sharedInstance().isInitialized() || !isInitialized.get()) {
            pendingDeeplink.get(trackingId).setPending(true);
            Log.d(TAG, "Not Initialized");
            return;
        }
        // Marked not pending so that a flush during the request does not send it a second time.
        pendingDeeplink.get(trackingId).setPending(false);

        NetworkManager.OnNetworkResultListener<String> listener = new NetworkManager.OnNetworkResultListener<String>() {
            @Override
            public void onResult(final String result) {
                // On success, the ids are stored in the cache and the entry is removed from the
                // queue.
                mCache.setTrackingId(validateTrackingDeeplink.getQueryParameter("trackingId"));
                mCache.setTrackingLinkId(validateTrackingDeeplink.getQueryParameter("trackingLinkId"));
                pendingDeeplink.remove(validateTrackingDeeplink.getQueryParameter("trackingId"));
            }

            @Override
            public void onFail(Exception e) {
                // On failure the error is only logged. The entry stays marked not pending, so a
                // flush clears it without resending.
                NetworkManager.getInstance().sendNeloLog(
                        context,
                        mPhase,
                        mNeloLog,
                        NeloLog.Level.ERROR.toString(),
                        PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE,
                        PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE
                                + " ( " + validateTrackingDeeplink + " : " + "Exception : " + e + " ) ",
                        null
                );
            }
        };
        NetworkManager.getInstance().sendTrackingDeeplink(context, mPhase, mCache, validateTrackingDeeplink, listener);
    }

    public Uri validateTrackingDeeplink(Uri deeplink) {
        if ("https".equals(deeplink.getScheme())) {
            Pattern p = Pattern.compile("(.*?)/tracking/v1.0/link/(.*?)/(.*?)/click");
            Matcher m = p.matcher(deeplink.toString());

            if (m.find()) {
                String trackingLinkId = m.group(3);
                String trackingId = UUID.randomUUID().toString();

                deeplink = deeplink.buildUpon()
                        .appendQueryParameter("trackingLinkId", trackingLinkId)
                        .appendQueryParameter("trackingId", trackingId)
                        .build();
            } else {
                // Organic
                deeplink = makeOrganicTrackingLink(deeplink.toString());
            }
        } else {
            Set<String> queryNames = deeplink.getQueryParameterNames();

            if (!queryNames.contains("trackingId") || !queryNames.contains("trackingLinkId")) {
                Log.d(TAG, String.format("Not Line Game Platform Tracking Link uri :%s from deeplink", deeplink.toString()));
                deeplink = makeOrganicTrackingLink(deeplink.toString());
            }
        }

        return deeplink;
    }

    /**
     * Builds a URI with no scheme or host, only the query
     * trackingId=ORGANIC&trackingLinkId=ORGANIC&source=…, where source is empty when no original
     * link exists.
     */
    public Uri makeOrganicTrackingLink(String source) {
        return new Uri.Builder()
                .appendQueryParameter("trackingId", "ORGANIC")
                .appendQueryParameter("trackingLinkId", "ORGANIC")
                .appendQueryParameter("source", source)
                .build();

    }

    /**
     * Resends only the entries still marked pending. Clearing afterwards also drops entries
     * waiting for a server response, so their later removal does nothing.
     */
    private void flushPendingDeeplink(final Context context) {
        for (Map.Entry<String, PendingDeeplink> entry : pendingDeeplink.entrySet()) {
            PendingDeeplink deeplinkData = entry.getValue();
            Log.d(TAG, "tracking link exist sending after initialized! " + deeplinkData.isPending());
            if (deeplinkData.isPending()) {
                sendTrackingLinkAck(context, deeplinkData.getDeeplink());
            }
        }
        pendingDeeplink.clear();
    }
}
