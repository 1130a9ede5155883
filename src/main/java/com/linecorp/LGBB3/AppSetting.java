/*
 * Cookie domains for each deployment phase, each with a leading dot; HostUrl.getCookieUrl picks
 * one.
 */
package com.linecorp.LGBB3;

public final class AppSetting {
    public static final String HOST_COOKIE_ALPHA = ".alpha-host.example";
    public static final String HOST_COOKIE_BETA = ".beta-host.example";
    public static final String HOST_COOKIE_RC = ".rc-host.example";
    public static final String HOST_COOKIE_RELEASE = ".release-host.example";
}
