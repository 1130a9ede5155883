/*
 * Decides whether the cached VIP selector data for a phase is stale and, if it is, requests fresh
 * data and writes the promotion domain, geo country and region into PromotionCache. Staleness
 * compares the seconds elapsed since the saved response time with the cached TTL, both read from
 * PromotionCache. refreshPromotionDomain runs that check first and calls NetworkManager only when
 * it returns true.
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.network.NetworkManager;
import com.linecorp.pion.promotion.network.model.VipSelectorMsg;
import com.linecorp.pion.promotion.network.model.VipSelectorParameter;

/**
 * VIP Callback URL for VIP Selector
 */
public class PromotionVipSelector {
    private final String TAG = "PION_VipSelector";
    private static volatile PromotionVipSelector promotionVipSelector;

    private PromotionVipSelector() {
    }

    public static PromotionVipSelector getInstance() {
        if (promotionVipSelector == null)
            promotionVipSelector = new PromotionVipSelector();
        return promotionVipSelector;
    }

    /**
     * Check vip cache is expired
     *
     * @param context
     * @return result expired
     */

    public boolean needUpdateVipSelectorCache(Context context, Promotion.Phase phase) {
        // When nothing has been saved, the TTL defaults to 43200 seconds and the response time to
        // 0, so the diff equals the current epoch seconds and the first check always asks for a
        // refresh.
        long cacheTtl = PromotionCache.getInstance().getCacheTTL(context, phase);
        long responseTime = PromotionCache.getInstance().getVipResponseTime(context, phase);
        long currentTime = (int) (System.currentTimeMillis() / 1000L);

        // Example: response saved at 1000 with a TTL of 43200; at 44200 the diff is 43200, which
        // is not below the TTL, so this returns true, while at 44199 it returns false.
        long diff = currentTime - responseTime;

        if(diff >= cacheTtl) {
            return true;
        } else {
            return false;
        }
    }

    public void refreshPromotionDomain(final Context context, final Promotion.Phase phase, VipSelectorParameter vipSelectorParameter) {
        if (needUpdateVipSelectorCache(context, phase)) {
            NetworkManager.getInstance().getVipDomain(context, phase, vipSelectorParameter, new NetworkManager.OnNetworkResultListener<VipSelectorMsg>() {
                @Override
                public void onResult(VipSelectorMsg result) {
                    // The region chooses which entry of the promotion map becomes the domain;
                    // setVipRegion then stores the region with an "F;" prefix.
                    String region = result.getData().getRegion();
                    PromotionCache.getInstance().setPromotionDomain(context, result.getPromotion().get(region), phase);
                    PromotionCache.getInstance().setGeoCountryCode(context, result.getData().getGeoCountry(), phase);
                    PromotionCache.getInstance().setVipRegion(context, region, phase);
                }

                @Override
                public void onFail(Exception e) {
                }
            });
        }
    }
}
