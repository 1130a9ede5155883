package com.linecorp.pion.promotion.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.network.model.ConfigMsg;
import com.linecorp.pion.promotion.network.model.NeloLog;

/**
 * It is used by PION internal in common.
 *
 *
 */
public class PromotionCache {
    private final String TAG = "PION_Cache";
    /**
     * Every persisted value lives in this one private preferences file, so cleanCache wipes all of
     * them at once.
     */
    private static final String PREFERENCE_FILE_NAME = "PROMOTION_Cache";
    /**
     * Empty string
     */
    public static final String EMPTY_STRING = "";
    /**
     * Unboxed to int and widened to long when passed as a getLong default.
     */
    private final static Integer ZERO_INTEGER = 0;
    /**
     * Seconds; 43200 s is 12 hours. It is used when no TTL was stored for a phase.
     */
    private final static long DEFAULT_CACHETTL = 43200L;
    /**
     * Returned until setVipRegion stores a value. Stored values always begin with "F;".
     */
    private final static String DEFAULT_REGION = "F; gslb";
    /**
     * The fields below live only in memory. They are lost when the process dies, and cleanCache
     * does not reset them.
     */
    private ConfigMsg mConfigMsg;
    private Promotion.Orientation mOrientation;
    private Promotion.Phase mPhase;
    private String userKey;
    private String trackingId;
    private String trackingLinkId;
    private NeloLog mNeloLog;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class InstanceHolder {
        static PromotionCache INSTANCE = new PromotionCache();
    }

    private PromotionCache() {

    }

    /**
     * PromotionCache is singleton.
     * @return PromotionCache
     */
    public static PromotionCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * SharedPerference
     * @param context
     * @return Android SharedPreferences
     */
    private SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Clean cached datas.
     * @param context
     */
    public void cleanCache(Context context) {
        // Clears every stored key, so afterwards isFirstLaunch returns true again and cacheTTL
        // goes back to 43200.
        getPreference(context).edit().clear().commit();
    }

    /**
     * Read stored Promotion.configure() data configMsg.
     *
     * @return configMsg
     */
    public ConfigMsg getConfigMsg() {
        return mConfigMsg;
    }

    /**
     * Store Promotion.configure() configMsg.
     *
     * @param configMsg
     */
    public void setConfigMsg(ConfigMsg configMsg) {
        this.mConfigMsg = configMsg;
    }

    /**
     * Get Orientation
     *
     * @return Orientation
     */
    public Promotion.Orientation getOrientation() {
        return mOrientation;
    }

    /**
     * Set Orientation
     *
     * @param orientation
     */
    public void setOrientation(Promotion.Orientation orientation) {
        this.mOrientation = orientation;
    }

    /**
     * @return return osType supported by Pion.
     */
    public String getOsType() {
        return "android";
    }

    /**
     * @return return osType in pion.
     */
    public String getOsTypeCode() {
        return "2";
    }

    /**
     * @return return supported market by pion.
     */
    public String getMarket() {
        return "googleplay";
    }

    /**
     * @param context
     * @return DeviceModel name
     */
    public String getDeviceModel(Context context) {
        return getPreference(context).getString("deviceModel", EMPTY_STRING);
    }

    /**
     * Set DeviceModel name
     *
     * @param context
     * @param deviceModel
     */
    public void setDeviceModel(Context context, String deviceModel) {
        // Every setter here uses commit, which writes to disk synchronously on the calling thread.
        getPreference(context).edit().putString("deviceModel", deviceModel).commit();
    }

    /**
     * get mc.
     *
     * @param context
     * @return mc.
     */
    public String getMc(Context context) {
        return getPreference(context).getString("mc", EMPTY_STRING);
    }

    /**
     * Set mc.
     *
     * @param context
     * @param mc
     */
    public void setMc(Context context, String mc) {
        getPreference(context).edit().putString("mc", mc).commit();
    }

    /**
     * get cacheTTL(TTL of VIP)
     *
     * @param context
     * @param phase
     * @return
     */
    @NonNull
    public Long getCacheTTL(Context context, Promotion.Phase phase) {
        // Keys carry the phase's string form, so each phase keeps its own value. A null phase
        // reads the key "cacheTtl:null".
        return getPreference(context).getLong("cacheTtl:" + phase, DEFAULT_CACHETTL);
    }

    /**
     * Set cacheTTL(TTL of VIP)
     *
     * @param context
     * @param cacheTTL
     */
    public void setCacheTTL(Context context, Long cacheTTL, Promotion.Phase phase) {
        // cacheTTL is unboxed, so null throws NullPointerException.
        getPreference(context).edit().putLong("cacheTtl:" + phase, cacheTTL).commit();
    }

    /**
     * get vipResponseTime(VIP response time)
     *
     * @param context
     * @return
     */
    public Long getVipResponseTime(Context context, Promotion.Phase phase) {
        // Defaults to 0 when nothing is stored. The TTL check then always sees the cache as
        // expired.
        return getPreference(context).getLong("vipSelector_response_time:" + phase, ZERO_INTEGER);
    }

    /**
     * Set vipResponseTime(VIP response time)
     *
     * @param context
     * @param vipResponseTime
     */
    public void setVipResponseTime(Context context, Long vipResponseTime, Promotion.Phase phase) {
        getPreference(context).edit().putLong("vipSelector_response_time:" + phase, vipResponseTime).commit();
    }

    /**
     *
     * @return the promotion domain.
     */
    public String getPromotionDomain(Context context, Promotion.Phase phase) {
        return getPreference(context).getString("domain:" + phase, EMPTY_STRING);
    }

    /**
     * Set the promotion domain.
     *
     * @param context
     * @param domain
     */
    public void setPromotionDomain(Context context, String domain, Promotion.Phase phase) {
        getPreference(context).edit().putString("domain:" + phase, domain).commit();
    }

    public String getCountryCode(Context context, Promotion.Phase phase) {
        return getPreference(context).getString("countryCode:" + phase, EMPTY_STRING);
    }

    public void setCountryCode(Context context, String countryCode, Promotion.Phase phase) {
        getPreference(context).edit().putString("countryCode:" + phase, countryCode).commit();
    }

    public String getGeoCountryCode(Context context, Promotion.Phase phase) {
        return getPreference(context).getString("geoCountryCode:" + phase, EMPTY_STRING);
    }

    public void setGeoCountryCode(Context context, String countryCode, Promotion.Phase phase) {
        getPreference(context).edit().putString("geoCountryCode:" + phase, countryCode).commit();
    }

    public String getVipRegion(Context context, Promotion.Phase phase) {
        // Per-phase key, like the other phase-suffixed values.
        return getPreference(context).getString("region:" + phase, DEFAULT_REGION);
    }

    public void setVipRegion(Context context, String region, Promotion.Phase phase) {
        // Stored with an "F;" prefix. For example, "kr" is saved as "F;kr", while the default is
        // "F; gslb".
        getPreference(context).edit().putString("region:" + phase, "F;" + region).commit();
    }

    /**
     * get current phase
     *
     * @return phase
     */
    public Promotion.Phase getPhase() {
        return mPhase;
    }

    /**
     * set current phase
     *
     * @param phase
     */
    public void setPhase(Promotion.Phase phase) {
        this.mPhase = phase;
    }

    /**
     * get AdId
     *
     * @param context
     * @return AdId
     */
    public String getAdId(Context context) {
        return getPreference(context).getString("adid", EMPTY_STRING);
    }

    /**
     * set AdId
     *
     * @param context
     * @param adid
     */
    public void setAdid(Context context, String adid) {
        getPreference(context).edit().putString("adid", adid).commit();
    }

    /**
     * get App id.
     *
     * @param context
     * @return app id.
     */
    public String getAppId(Context context) {
        return getPreference(context).getString("appId", EMPTY_STRING);
    }

    /**
     * set app id.
     *
     * @param context
     * @param appId
     */
    public void setAppId(Context context, String appId) {
        getPreference(context).edit().putString("appId", appId).commit();
    }

    /**
     * set app version.
     *
     * @param context
     * @param appVersion
     */
    public void setAppVersion(Context context, String appVersion) {
        getPreference(context).edit().putString("appVersion", appVersion).commit();
    }

    /**
     * Get unique UserKey. The userKey defines user.
     *
     * @return userKey
     */
    public String getUserKey() {
        return userKey;
    }

    /**
     * Set unique UserKey. The userKey defines user.
     *
     * @param userKey
     */
    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * get LangCode from preference.
     *
     * @param context
     * @return LangCode
     */
    public String getLangCode(Context context) {
        return getPreference(context).getString("langCode", EMPTY_STRING);
    }

    /**
     * set LangCode to preference.
     *
     * @param context
     * @param langCode
     */
    public void setLangCode(Context context, String langCode) {
        getPreference(context).edit().putString("langCode", langCode).commit();
    }

    /**
     * Get hashed userKey.
     *
     * @param context
     * @return userKeyHash
     */
    public String getUserKeyHash(Context context) {
        return getPreference(context).getString("userKeyHash", EMPTY_STRING);
    }

    /**
     * Save userKeyHash
     *
     * @param context
     * @param userKeyHash
     */
    public void setUserKeyHash(Context context, String userKeyHash) {
        getPreference(context).edit().putString("userKeyHash", userKeyHash).commit();
    }

    /**
     * @param context
     * @return Whether or not this is the first launch, true if never saved.
     */
    public boolean isFirstLaunch(Context context) {
        // Defaults to true when nothing has been saved, including after cleanCache.
        return getPreference(context).getBoolean("isFirstLaunch", true);
    }

    /**
     * Save isFirstLaucnh
     *
     * @param context
     * @param isFirstLaucnh whether the next launch counts as the first launch.
     */
    public void setFirstLaunch(Context context, boolean isFirstLaucnh) {
        getPreference(context).edit().putBoolean("isFirstLaunch", isFirstLaucnh).commit();
    }

    /**
     * @param context
     * @return Whether or not the install log should be sent, false if never saved.
     */
    public boolean isShouldSendInstallLog(Context context) {
        // Defaults to false when nothing has been saved.
        return getPreference(context).getBoolean("shouldSendInstallLog", false);
    }

    /**
     * Save shouldSendInstallLog
     *
     * @param context
     * @param sendInstallLog whether the install log should be sent.
     */
    public void setShouldSendInstallLog(Context context, boolean sendInstallLog) {
        getPreference(context).edit().putBoolean("shouldSendInstallLog", sendInstallLog).commit();
    }

    /**
     * get DeferredDeeplink
     *
     * @param context
     * @return
     */
    public String getDeferredDeeplink(Context context) {
        return getPreference(context).getString("DeferredDeeplink", EMPTY_STRING);
    }

    /**
     * set DeferredDeeplink
     *
     * @param context
     * @param deferrdDeeplink
     */
    public void setDeferredDeeplink(Context context, String deferrdDeeplink) {
        getPreference(context).edit().putString("DeferredDeeplink", deferrdDeeplink).commit();
    }

    /**
     * set tracking id
     *
     * @param trackingId
     */
    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * @return tracking id
     */
    public String getTrackingId() {
        return trackingId;
    }

    /**
     * set tracking linkId
     *
     * @param trackingLinkId
     */
    public void setTrackingLinkId(String trackingLinkId) {
        this.trackingLinkId = trackingLinkId;
    }

    /**
     * @return tracking linkId
     */
    public String getTrackingLinkId() {
        return trackingLinkId;
    }

    /**
     * set nelo setting data.
     *
     * @param neloLog
     */
    public void setNeloLog(NeloLog neloLog) {
        this.mNeloLog = neloLog;
    }

    /**
     * nelo log setting
     *
     * @return nelo setting data
     */
    public NeloLog getNeloLog() {
        return mNeloLog;
    }
}
