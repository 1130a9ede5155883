package com.linecorp.pion.promotion.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.util.PromotionCache;

import java.util.HashMap;
import java.util.Map;

public class ServerInfo {

    private static final String TAG = "PION_ServerInfo";

    private static final String HTTP                    = "http://";
    private static final String HTTPS                   = "https://";
    private static final String NELO_HOST               = "log-collector.example/_store";
    private static final String PROMOTION_HOST_DUMMY    = "10.70.17.93:8080";

    private static ServerInfo instance = null;

    public enum SERVER_TYPE {
        PROMOTION,
        NELO,
        VIP_SELECTOR,
        TRACKING,
    }

    /**
     * Static, yet assigned only by the constructor, so they stay null until getInstance has run
     * once.
     */
    private static Map<Promotion.Phase, String> VIP_SELECTOR_HOST;
    private static Map<Promotion.Phase, String> PROMOTION_HOST;
    private static Map<Promotion.Phase, String> MARKETING_HOST;

    private ServerInfo() {

        VIP_SELECTOR_HOST    = new HashMap<Promotion.Phase, String>();
        VIP_SELECTOR_HOST.put(Promotion.Phase.ALPHA, "config-alpha.example");
        VIP_SELECTOR_HOST.put(Promotion.Phase.BETA, "config-beta.example");
        VIP_SELECTOR_HOST.put(Promotion.Phase.SANDBOX, "config-sandbox.example");
        VIP_SELECTOR_HOST.put(Promotion.Phase.STAGING, "config-staging.example");
        VIP_SELECTOR_HOST.put(Promotion.Phase.RELEASE, "config.example");
      
        PROMOTION_HOST    = new HashMap<Promotion.Phase, String>();
        // PROMOTION_HOST and MARKETING_HOST have no ALPHA or BETA entry, so get returns null for
        // those phases and StringBuilder.append writes the text "null" after the scheme.
        PROMOTION_HOST.put(Promotion.Phase.SANDBOX, "promotion-sandbox.example");
        PROMOTION_HOST.put(Promotion.Phase.STAGING, "promotion-staging.example");  
        PROMOTION_HOST.put(Promotion.Phase.RELEASE, "promotion-release.example");  
    
        MARKETING_HOST    = new HashMap<Promotion.Phase, String>();
        MARKETING_HOST.put(Promotion.Phase.SANDBOX, "tracking-sandbox.example");
        MARKETING_HOST.put(Promotion.Phase.STAGING, "tracking-staging.example");  
        MARKETING_HOST.put(Promotion.Phase.RELEASE, "tracking-release.example");  
    
    }

    public static ServerInfo getInstance() {

        if (instance == null) instance  = new ServerInfo();
        
        return instance;
    }

    @NonNull
    public String getServerHost(Context context, @NonNull boolean isSsl, @NonNull SERVER_TYPE serverType, @NonNull Promotion.Phase phase) {
        StringBuilder urlBuilder = new StringBuilder();

        String h = isSsl ? HTTPS : HTTP;
        urlBuilder.append(h);
        switch (serverType) {
            case VIP_SELECTOR:
            urlBuilder.append(VIP_SELECTOR_HOST.get(phase));
            break;

            // The log collector host is the same in every phase, so phase is not used here.
            case NELO:
            urlBuilder.append(NELO_HOST);
            break;

            case PROMOTION:
            // A cached domain overrides the built-in table. The equals call requires
            // getPromotionDomain to return a non-null value, with an empty string meaning nothing
            // is cached.
            String promoDomain = PromotionCache.getInstance().getPromotionDomain(context, phase);
            if(promoDomain.equals("")) {
                promoDomain = PROMOTION_HOST.get(phase);              
            }
            urlBuilder.append(promoDomain);
            break;  

            case TRACKING:
            urlBuilder.append(MARKETING_HOST.get(phase));
            break;
        }

        return urlBuilder.toString();
    }
}
