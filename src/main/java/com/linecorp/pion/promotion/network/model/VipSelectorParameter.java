/*
 * Carries the client and user details of a VIP selector request; it is built with Lombok's
 * builder, read through getters and printed whole by toString.
 */
package com.linecorp.pion.promotion.network.model;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Client details sent to the VIP selector, packed into its User-Agent.
 */
@Getter
@Builder
@ToString
public class VipSelectorParameter {
    private String osType;
    private String device;
    private String market;
    private String module;
    private String moduleVersion;
    private String mc;
    private String appId;
    private String appVersion;
    private String platformVersion;
    private String lang;
    private String country;
    private String userHash;
}
