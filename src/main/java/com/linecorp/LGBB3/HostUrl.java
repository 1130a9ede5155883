/*
 * Maps a phase string to its cookie domain in AppSetting through the Phase enum.
 */
package com.linecorp.LGBB3;

public class HostUrl {
    public enum Phase {
        ALPHA,
        BETA,
        RC,
        RELEASE
    }

    public static String getCookieUrl(String phase) {
        String hostUrl;
        Phase phaseEnum = getPhase(phase);
        switch(phaseEnum){
            case ALPHA:
                hostUrl = AppSetting.HOST_COOKIE_ALPHA;
                break;
            case BETA:
                hostUrl = AppSetting.HOST_COOKIE_BETA;
                break;
            case RC:
                hostUrl = AppSetting.HOST_COOKIE_RC;
                break;
            default:
                hostUrl = AppSetting.HOST_COOKIE_RELEASE;
                break;
        }
        return hostUrl;
    }

    /**
     * Matching is exact and case-sensitive. "SERVICE_BETA" gives BETA and ".beta-host.example",
     * while any other string, such as "service_beta", falls to RELEASE. A null phase throws
     * NullPointerException.
     */
    static Phase getPhase(String phase) {
        if (phase.equals("SERVICE_ALPHA")) {
            return Phase.ALPHA;
        }
        else if (phase.equals("SERVICE_BETA")) {
            return Phase.BETA;
        }
        else if(phase.equals("SERVICE_RC")) {
            return Phase.RC;
        }
        return Phase.RELEASE;
    }
}
