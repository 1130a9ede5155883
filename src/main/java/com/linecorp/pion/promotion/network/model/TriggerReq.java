/*
 * Carries one trigger's inspect request parameters, built with Lombok's builder and read through
 * its getters.
 */
package com.linecorp.pion.promotion.network.model;

import android.support.annotation.Nullable;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Parameters of an inspect request for one trigger.
 */
@Getter
@Builder
@ToString
public class TriggerReq {
    private String trigger;
    private String userKey;
    @Nullable
    private String advertisingId;
    private String language;
    private String osType;
    private String country;
    private String appId;
    private String region;
    @Nullable
    private Long screenWidth;
    @Nullable
    private Long screenHeight;
    /**
     * scale is a primitive, so it is 0 when the builder leaves it unset, while the boxed screen
     * sizes stay null.
     */
    private float scale;
    @Nullable
    private String trackingId;
    @Nullable
    private String trackingLinkId;
}
