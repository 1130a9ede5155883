/*
 * Runs the promotion SDK's client side: initialization stores app, user and device data, obtains
 * an advertising id and resolves a server domain. After that, trigger requests fetch promotion
 * templates, filter them against per-trigger database rows and queue a web-view screen for each
 * one to show. Shared state lives in the PromotionCache singleton, the DBManager and two
 * AtomicBoolean flags. initialize must succeed first: triggerChannel and sendTrackingToken check
 * isInitialized, and tokens sent earlier wait in a static map until initialization succeeds.
 * Results reach callers through doCallback, and errors are also reported as NeloLog entries
 * through NetworkManager.
 */
package com.linecorp.pion.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.PromotionCallback;
import com.linecorp.pion.promotion.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.callback.TriggerCallback;
import com.linecorp.pion.promotion.callback.TriggerCallbackManager;
import com.linecorp.pion.promotion.channel.PromotionWebView;
import com.linecorp.pion.promotion.channel.WebUIEventHandler;
import com.linecorp.pion.promotion.data.ActivityRunnableHolder;
import com.linecorp.pion.promotion.data.DeviceUtil;
import com.linecorp.pion.promotion.database.DBManager;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.exception.DBException;
import com.linecorp.pion.promotion.exception.ResourceNotFoundException;
import com.linecorp.pion.promotion.exception.ServerResponseErrorException;
import com.linecorp.pion.promotion.marketing.MarketingManager;
import com.linecorp.pion.promotion.model.PendingDeeplink;
import com.linecorp.pion.promotion.model.PromotionTrigger;
import com.linecorp.pion.promotion.model.Template;
import com.linecorp.pion.promotion.network.NetworkManager;
import com.linecorp.pion.promotion.network.model.ConfigMsg;
import com.linecorp.pion.promotion.network.model.InspectResponse;
import com.linecorp.pion.promotion.network.model.NeloLog;
import com.linecorp.pion.promotion.network.model.TriggerReq;
import com.linecorp.pion.promotion.network.model.VipSelectorMsg;
import com.linecorp.pion.promotion.network.model.VipSelectorParameter;
import com.linecorp.pion.promotion.network.model.WebViewReq;
import com.linecorp.pion.promotion.util.Encoder;
import com.linecorp.pion.promotion.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.util.PionPRWebUIEventHandlerManager;
import com.linecorp.pion.promotion.util.PromotionAdvertisingId;
import com.linecorp.pion.promotion.util.PromotionCache;
import com.linecorp.pion.promotion.util.PromotionVipSelector;
import com.linecorp.pion.promotion.util.TimeCheck;
import com.linecorp.pion.promotion.util.Validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the state of one SDK session between initialize and later trigger, tracking-token and
 * configuration calls; callers reach it through sharedInstance.
 */
public class PromotionManager {
    /**
     * Log tag used by every Log call in this class.
     */
    private final String TAG = "PION_Manager";
    private static volatile PromotionManager mManager;
    public PromotionManager() {};
    /**
     * Maps each tracking token to whether a send for it is in flight (true) or still waiting
     * (false). It is static, so it holds tokens passed in before initialization and is read when
     * initialization succeeds.
     */
    private static Map<String, Boolean> pendingTrackingToken = new HashMap<>();
    private static Map<String, PendingDeeplink> pendingDeeplink = new HashMap<>();

    /**
     * Returns the instance held by InstanceHolder, which the JVM creates once, when the holder
     * class is first initialized on the first call here.
     */
    public static PromotionManager sharedInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static PromotionManager INSTANCE = new PromotionManager();
    }

    private PromotionCache mCache;
    private DBManager mDBManager;
    private NeloLog mNeloLog;
    private VipSelectorParameter mVipSelectorParameter;
    /**
     * Set while an initialization is running, so an overlapping initializeInternal call returns
     * early; both outcomes of the selector step reset it to false.
     */
    private volatile AtomicBoolean isInitializing = new AtomicBoolean(false);
    /**
     * Becomes true only on the initialization success paths and false again if the selector
     * request fails. triggerChannel and sendTrackingToken do nothing else while it is false.
     */
    private volatile AtomicBoolean isInitialized = new AtomicBoolean(false);
    private Promotion.Phase mPhase;
    private InitializeCallback mCallback;

    /**
     * Sends an event to the caller's callback. The callback must be an InitializeCallback for the
     * two initialize events and a TriggerCallback for every other handled event, or the cast
     * throws ClassCastException. A null callback is ignored.
     */
    public void doCallback(PromotionCallback.Event event, PromotionCallback callback, int code, String msg) {
        if (callback == null) {
            return;
        }
        switch (event) {
            case ON_INITIALIZE_SUCCESS:
                ((InitializeCallback) callback).onInitializeSuccess();
                break;
            case ON_INITIALIZE_ERROR:
                ((InitializeCallback) callback).onInitializeError(code, msg);
                break;
            // Shown, dismissed and trigger-success events all go to onTriggerMessage with the
            // given code and message; callers tell them apart only by that code and message.
            case ON_WEBVIEW_SHOWN:
            case ON_WEBVIEW_DISMISSED:
            case ON_TRIGGER_SUCCESS:
                ((TriggerCallback) callback).onTriggerMessage(code, msg);
                break;
            // A web-view error and a trigger error both go to onTriggerError.
            case ON_WEBVIEW_ERROR:
                ((TriggerCallback) callback).onTriggerError(code, msg);
                break;
            case ON_TRIGGER_ERROR:
                ((TriggerCallback) callback).onTriggerError(code, msg);
                break;
            default:
                break;
        }
    }

    private void printDeviceInfoLog() {
        Log.d(TAG, "==================== NARO SDK INFO ====================");
        Log.d(TAG, "PROMOTION_SDK_RROJECT_VERSION: PromotionSDK-AOS-1.4.16");
        Log.d(TAG, "ANDROID_PLATFORM_VERSION: " + Promotion.ANDROID_PLATFORM_VERSION);
        Log.d(TAG, "DEVICE MODEL: " + DeviceUtil.getInstance().getDeviceModel());
        Log.d(TAG, "=======================================================");
    }

    /**
     * Public entry point. It posts the work to the main thread's looper and returns at once, so
     * every outcome, including invalid parameters, arrives later through the callback.
     */
    public void initialize(@NonNull final Context context, @NonNull final String appId, @NonNull final String appVersion,
                           @NonNull final String userKey, @NonNull final Promotion.Phase phase, @NonNull final InitializeCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initializeInternal(context, appId, appVersion, userKey, phase, callback);
            }
        });
    }

    /**
     * Runs on the main thread. It stores configuration, validates parameters, resets stored rows
     * if the user or app changed, builds the selector request, and finishes inside the
     * advertising-id listener.
     */
    private void initializeInternal(@NonNull final Context context, @NonNull String appId, @NonNull String appVersion, @NonNull String userKey, @NonNull Promotion.Phase phase, @NonNull InitializeCallback callback) {
        // Assigned before the in-progress check, so a call made while another initialization is
        // running replaces the callback that the running one will report to.
        mCallback = callback;
        mDBManager = DBManager.createInstance(context);
        mCache = PromotionCache.getInstance();
        mCache.setAppVersion(context, appVersion);
        mCache.setPhase(phase);
        mNeloLog = NeloLog.builder()
                .appId(appId)
                .appVersion(appVersion)
                .projectName("PION")
                .projectVersion("PromotionSDK-Android-1.4.16")
                .logType("PromotionSDK-Android")
                .platformVersion(Build.VERSION.RELEASE)
                .model(DeviceUtil.getInstance().getDeviceModel()).build();
        mPhase = phase;
        mCache.setNeloLog(mNeloLog);
        // Gets the name of the first null or empty argument, or null if all are present. The
        // failure path returns before isInitializing is set, so a rejected call does not block a
        // later valid one.
        String nullString = Validator.includeNullObjectOrEmptyStringKeysAndObjects("appId", appId,
                "appVersion", appVersion, "userKey", userKey, "phase", phase);
        if (nullString != null) {
            Log.e(TAG, "Please insert all parameters for initialize : " + nullString);
            NetworkManager.getInstance().sendNeloLog(context, mPhase,
                    mNeloLog,
                    NeloLog.Level.ERROR.toString(),
                    PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE,
                    PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE +
                            " ( " + nullString + " should not be null or empty value )", null);
            doCallback(PromotionCallback.Event.ON_INITIALIZE_ERROR, callback,
                    PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE,
                    String.format("%s (%s)",
                            PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE, nullString));
            return;
        }

        // A second call while one is running returns with only a log message and no callback. The
        // flag is set on the next line and cleared only inside the selector listeners.
        if (isInitializing.get()) {
            Log.e(TAG, "initialize is already on going.");
            return;
        }
        isInitializing.set(true);

        String thisUserKeyHash;
        // The user key is compared and stored as an MD5 hash, not in clear, in the persistent
        // cache.
        thisUserKeyHash = Encoder.getHashMd5(userKey);
        // A different user key hash means a different user, so the stored web-view rows that hold
        // per-trigger display state are cleared. For example, switching from key A to key B
        // empties the tables, so B's first trigger creates fresh rows. Truncation errors are
        // ignored, and the new hash is saved either way.
        if (!mCache.getUserKeyHash(context).equals(thisUserKeyHash)) {
            try {
                mDBManager.truncateWebViewTables();
            } catch (DBException dbException) {
            }
            mCache.setUserKeyHash(context, thisUserKeyHash);
        }
        // A changed app id clears the same tables. Unlike the user hash, the app id is saved on
        // the next line whether or not it changed.
        if (!mCache.getAppId(context).equals(appId)) {
            try {
                mDBManager.truncateWebViewTables();
            } catch (DBException dbException) {
            }
        }
        mCache.setAppId(context, appId);
        mCache.setUserKey(userKey);
        mNeloLog.setUserKey(userKey);
        mPhase = phase;


        // Parameters for the server-domain selector request. They are built once here and reused
        // by triggerChannel when it refreshes the promotion domain.
        mVipSelectorParameter =
                VipSelectorParameter.builder()
                        .osType(mCache.getOsType())
                        .device(mCache.getDeviceModel(context))
                        .market(mCache.getMarket())
                        .module("Promotion")
                        .moduleVersion("1.4.16")
                        .mc(DeviceUtil.getInstance().getMc(context))
                        .appId(appId)
                        .appVersion(appVersion)
                        .platformVersion(Promotion.ANDROID_PLATFORM_VERSION)
                        .lang(mCache.getLangCode(context))
                        .country(mCache.getCountryCode(context, phase))
                        .device(DeviceUtil.getInstance().getDeviceModel())
                        .userHash(userKey).build();

        // Initialization finishes only after the advertising id is looked up asynchronously. The
        // id is cached first, so later trigger and web-view requests can read it.
        PromotionAdvertisingId.getASIdentifierAsyc(context, new PromotionAdvertisingId.OnAdInfoListener<String>() {
            @Override
            public void onResult(String adid) {
                mCache.setAdid(context, adid);
                // A network request to the selector is made only when PromotionVipSelector says
                // the cached answer for this phase needs updating; otherwise initialization
                // completes at once.
                if (PromotionVipSelector.getInstance().needUpdateVipSelectorCache(context, mPhase)) {
                    NetworkManager.OnNetworkResultListener<VipSelectorMsg> listener = new NetworkManager.OnNetworkResultListener<VipSelectorMsg>() {
                        @Override
                        public void onResult(VipSelectorMsg result) {
                            // The region from the response is the key for choosing the promotion
                            // domain. For example, a region value R stores the domain mapped to R
                            // in the response's promotion map for the current phase.
                            String region = result.getData().getRegion();
                            mCache.setPromotionDomain(context, result.getPromotion().get(region), mCache.getPhase());
                            mCache.setGeoCountryCode(context, result.getData().getGeoCountry(), mCache.getPhase());
                            mCache.setVipRegion(context, result.getData().getRegion(), mCache.getPhase());
                            // The country code is refreshed from the device and stored for this
                            // phase, next to the geo country reported by the server.
                            mCache.setCountryCode(context, DeviceUtil.getInstance().getCountryCode(context), mPhase);

                            // The flag must be true before the pending tokens are sent, because
                            // sendTrackingToken returns early while it is false.
                            isInitialized.set(true);
                            isInitializing.set(false);
                            // Send tracking tokens that arrived before initialization finished
                            Iterator<Entry<String, Boolean>> it = pendingTrackingToken.entrySet().iterator();
                            while (it.hasNext()) {
                                Entry<String, Boolean> entry = it.next();
                                final String token = entry.getKey();
                                Boolean sending = entry.getValue();
                                Log.d(TAG, "tracking token exist sending after initialized! ");
                                if (!sending) {
                                    sendTrackingToken(context, token);
                                }
                            }
                            // Marketing setup runs after the pending tokens are sent and before
                            // the success callback, with the same phase, cache and log template.
                            MarketingManager.getInstance().initialize(context, mPhase, mCache, mNeloLog);
                            doCallback(PromotionCallback.Event.ON_INITIALIZE_SUCCESS, mCallback, 0, "initialize Success");
                        }

                        // Selector failure resets both flags, so initialize can be called again. A
                        // ServerResponseErrorException is reported as a server failure; any other
                        // exception is reported as an unavailable network connection.
                        @Override
                        public void onFail(Exception e) {
                            NetworkManager.getInstance().sendNeloLog(context, mPhase,
                                    mNeloLog,
                                    NeloLog.Level.ERROR.toString(),
                                    PromotionCallbackError.STATUS_ERROR_VIP_LOAD_FAILED.CODE,
                                    PromotionCallbackError.STATUS_ERROR_VIP_LOAD_FAILED.MESSAGE + e, null);
                            isInitialized.set(false);
                            isInitializing.set(false);
                            if (e instanceof ServerResponseErrorException) {
                                doCallback(PromotionCallback.Event.ON_INITIALIZE_ERROR, mCallback,
                                        PromotionCallbackError.STATUS_ERROR_SERVER_FAILED.CODE,
                                        PromotionCallbackError.STATUS_ERROR_SERVER_FAILED.MESSAGE);
                            } else {
                                doCallback(PromotionCallback.Event.ON_INITIALIZE_ERROR, mCallback,
                                        PromotionCallbackError.STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION.CODE,
                                        PromotionCallbackError.STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION.MESSAGE);
                            }
                        }
                    };

                    NetworkManager.getInstance().getVipDomain(context, mPhase, mVipSelectorParameter, listener);

                } else {
                    // The cached selector answer is still valid, so initialization completes
                    // with it, as on the selector's success.
                    isInitialized.set(true);
                    isInitializing.set(false);
                    // Same flush as in the selector's success listener: only entries still marked
                    // false are sent, so a token whose send is already in flight is not sent
                    // twice.
                    for (Entry<String, Boolean> entry : pendingTrackingToken.entrySet()) {
                        if (!entry.getValue()) {
                            sendTrackingToken(context, entry.getKey());
                        }
                    }
                    MarketingManager.getInstance().initialize(context, mPhase, mCache, mNeloLog);
                    doCallback(PromotionCallback.Event.ON_INITIALIZE_SUCCESS, mCallback, 0, "initialize Success");
                }
            }
        });
    }

    /**
     * Hands the app's web UI event handler to PionPRWebUIEventHandlerManager.createInstance; this
     * class keeps no reference to it.
     */
    public void registerWebUIEventHandler(WebUIEventHandler pionPRWebUIEventHandler) {
        PionPRWebUIEventHandlerManager.createInstance(pionPRWebUIEventHandler);
    }

    /**
     * The failure is logged and then rethrown, so the caller still sees it. Before initialize,
     * mPhase and mNeloLog are still null, so nothing is logged.
     */
    public void registerUIConfigurationFile(Context context, String assetsFileName) throws ConfigurationException {
        try {
            LayoutConfigurationManager.sharedInstance().loadJsonFromAssetFile(context, assetsFileName);
        } catch (ConfigurationException e) {
            NetworkManager.getInstance().sendNeloLog(context, mPhase,
                    mNeloLog,
                    NeloLog.Level.ERROR.toString(),
                    PromotionCallbackError.STATUS_ERROR_UI_CONFIGURATION_FAILED.CODE,
                    e.getMessage(), null);
            throw e;
        }
    }

    /**
     * Same as registerUIConfigurationFile, but the layout JSON arrives as a string instead of an
     * asset file name. A failure is logged and rethrown to the caller.
     */
    public void registerUIConfiguration(Context context, String jsonInput) throws ConfigurationException {
        try {
            LayoutConfigurationManager.sharedInstance().loadJsonFromCustom(context, jsonInput);
        } catch (ConfigurationException e) {
            NetworkManager.getInstance().sendNeloLog(context, mPhase,
                    mNeloLog,
                    NeloLog.Level.ERROR.toString(),
                    PromotionCallbackError.STATUS_ERROR_UI_CONFIGURATION_FAILED.CODE,
                    e.getMessage(), null);
            throw e;
        }
    }

    /**
     * The trigger and language are used to get promotion and display.
     *
     * @param context  Context instance to open and close WebView. Therefore, it is recommended to send an activity instance.
     * @param trigger  specific identifier that is registered in the rule of the promotion.
     * @param language language data to display promotion. For example, Korean is "ko" or "KO".
     * @param callback interface for callback.
     * @brief Calls the trigger channel with a trigger and language.
     */
    public void triggerChannel(final Context context, final String trigger, String language, final TriggerCallback callback) {
        // An invalid argument is logged and reported through ON_TRIGGER_ERROR with the names of
        // the bad arguments. This happens before the initialization check, so it works even before
        // initialize.
        String nullString = Validator.includeNullObjectOrEmptyStringKeysAndObjects("context", context,
                "trigger", trigger, "language", language);
        if (nullString != null) {
            NetworkManager.getInstance().sendNeloLog(context, mPhase,
                    mNeloLog,
                    NeloLog.Level.ERROR.toString(),
                    PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE,
                    PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE +
                            " ( " + nullString + " should not be null or empty value )", null);
            doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback,
                       PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE,
                       String.format("%s (%s)", PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE, nullString));
            return;
        }
        // Before initialization only a log line is written: the callback is not called and no
        // callback key is registered.
        if (!isInitialized.get()) {
            Log.e(TAG, "SDK is not initialized yet. Please call initialize before triggerChannel");
            return;
        }

        // The language is stored in the cache first, and the request then reads it back through
        // getLangCode rather than using the argument directly.
        mCache.setLangCode(context, language);

        // The callback is registered under an int key, which is passed to the web-view screen.
        // Every path that shows nothing removes the key again; the paths that queue web views
        // leave it registered.
        final int callbackKey = TriggerCallbackManager.getInstance().put(callback);
        try {
            // Screen size and scale come from DeviceUtil. The tracking ids read here are the ones
            // stored on the cache before this call.
            TriggerReq triggerReq =
                    TriggerReq.builder().trigger(trigger)
                            .userKey(mCache.getUserKey())
                            .advertisingId(mCache.getAdId(context))
                            .language(mCache.getLangCode(context))
                            .osType("2")
                            .country(mCache.getCountryCode(context, mPhase))
                            .appId(mCache.getAppId(context))
                            .region(mCache.getVipRegion(context, mPhase))
                            .screenWidth(Long.valueOf(DeviceUtil.getInstance().getScreenPixels().x))
                            .screenHeight(Long.valueOf(DeviceUtil.getInstance().getScreenPixels().y))
                            .scale(DeviceUtil.getInstance().getScale())
                            .trackingId(mCache.getTrackingId())
                            .trackingLinkId(mCache.getTrackingLinkId())
                            .build();
            // Tracking ids are cleared after they are read into the request, so a later trigger
            // request carries none unless new ones are stored in between.
            mCache.setTrackingId(null);
            mCache.setTrackingLinkId(null);

            NetworkManager.OnNetworkResultListener<InspectResponse> listener = new NetworkManager.OnNetworkResultListener<InspectResponse>() {
                @Override
                public void onResult(InspectResponse inspectResponse) {
                    List<Template> templateList = inspectResponse.getTemplateList();
                    List<Template> filtedList = new ArrayList<>();
                    ConfigMsg configMsg = inspectResponse.getConfigMsg();

                    // The server's orientation string is upper-cased with Locale.ENGLISH before
                    // the enum lookup, so "portrait" becomes "PORTRAIT" whatever the device
                    // locale. A name with no matching constant makes valueOf throw.
                    mCache.setOrientation(Promotion.Orientation.valueOf(configMsg.getOrientation().toUpperCase(Locale.ENGLISH)));

                    // A null or empty template list is reported as success with code 1 and a "not
                    // found" message, not as an error.
                    if (templateList != null && !templateList.isEmpty()) {
                        // One timestamp is taken for the whole loop, so every template kept in
                        // this response gets the same last-access time.
                        Long currentTimestamp = new Date().getTime();
                        for (Template template : templateList) {
                            try {
                                // Each trigger and promotion pair has one database row. A template
                                // seen for the first time gets a new row stamped with the current
                                // time before the hide check.
                                PromotionTrigger promotionTrigger = mDBManager.selectWebView(trigger, template.getPromotionId());

                                if (promotionTrigger == null) {
                                    promotionTrigger = new PromotionTrigger(trigger, template, currentTimestamp, false);
                                    mDBManager.insertWebView(promotionTrigger);
                                }

                                // A hidden row is skipped only if it has a last-access time and
                                // TimeCheck, set to its day mode, reports it as not exposable. A
                                // skipped row keeps its old timestamp. Example: three templates
                                // where one is hidden and not exposable leave two in the list, and
                                // only those two get the new time.
                                if (promotionTrigger.getHide() == true) {
                                    if(promotionTrigger.getLastAccessTimestamp() != null
                                            && new TimeCheck(promotionTrigger.getLastAccessTimestamp())
                                            .setTypeOnDay()
                                            .isExposable() == false){
                                            continue;
                                    }

                                }

                                // If the database throws before this add, only that template is
                                // dropped and the error is logged. If updateWebView throws after
                                // the add, the template stays in the list.
                                filtedList.add(template);
                                promotionTrigger.setLastAccessTimestamp(currentTimestamp);
                                mDBManager.updateWebView(promotionTrigger);
                            } catch (Exception e) {
                                NetworkManager.getInstance()
                                        .sendNeloLog(context, mPhase,
                                                mNeloLog,
                                                NeloLog.Level.ERROR.toString(),
                                                PromotionCallbackError.STATUS_ERROR_DB_ACCESS_FAILED.CODE,
                                                PromotionCallbackError.STATUS_ERROR_DB_ACCESS_FAILED.MESSAGE + e.getMessage(), null);
                            }
                        }


                        // If every template was filtered out, the caller gets the same code-1 "not
                        // found" success as for an empty response.
                        if (!filtedList.isEmpty()) {
                            for (Template template : filtedList) {
                                String channel = template.getChannel();
                                final String promotionId = template.getPromotionId();
                                // A template without a channel reports a server failure, logs it,
                                // removes the callback key and returns. Later templates in the
                                // list are not processed, and the domain refresh and postActivity
                                // below are skipped.
                                if (channel == null) {
                                    doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback,
                                            PromotionCallbackError.STATUS_ERROR_SERVER_FAILED.CODE,
                                            PromotionCallbackError.STATUS_ERROR_SERVER_FAILED.MESSAGE);
                                    NetworkManager.getInstance().sendNeloLog(context, mPhase,
                                            mNeloLog,
                                            NeloLog.Level.ERROR.toString(),
                                            PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND.CODE,
                                            PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE + "( channel not found ) ", null);
                                    TriggerCallbackManager.getInstance().remove(callbackKey);
                                    return;
                                }

                                // Only the "webview" channel queues a screen. Templates with any
                                // other channel are passed over without a callback.
                                if (channel.equals("webview")) {
                                    final WebViewReq webViewReq =
                                            WebViewReq.builder().trigger(trigger)
                                                    .promotionId(template.getPromotionId())
                                                    .advertisingId(mCache.getAdId(context))
                                                    .language(mCache.getLangCode(context))
                                                    .osType("2")
                                                    .country(mCache.getCountryCode(context, mPhase))
                                                    .appId(mCache.getAppId(context))
                                                    .region(mCache.getVipRegion(context, mPhase))
                                                    .userKey(mCache.getUserKey())
                                                    .screenHeight(Long.valueOf(DeviceUtil.getInstance().getScreenPixels().y))
                                                    .screenWidth(Long.valueOf(DeviceUtil.getInstance().getScreenPixels().x))
                                                    .scale(DeviceUtil.getInstance().getScale())
                                                    .build();
                                    // App version comes from the package manager. If the app's own
                                    // package cannot be found, the request is sent without an app
                                    // version.
                                    try {
                                        PackageInfo packageInfo = context.getPackageManager()
                                                .getPackageInfo(context.getPackageName(), 0);
                                        webViewReq.setAppVersion(packageInfo.versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                    }

                                    // The screen is not started here. Each one is wrapped in a
                                    // Runnable and handed to ActivityRunnableHolder, so they are
                                    // started when the holder runs them after postActivity.
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            startWebViewActivity(context, callbackKey, trigger, promotionId, template, webViewReq, callback);
                                        }
                                    };
                                    ActivityRunnableHolder.getInstance().addRunnable(runnable);
                                }
                            }
                            // After templates are processed, the selector domain for this phase is
                            // refreshed with the parameters built during initialize.
                            PromotionVipSelector.getInstance().refreshPromotionDomain(context, mPhase, mVipSelectorParameter);
                            // Called once per response with the callback key, after all of its
                            // web-view runnables are queued.
                            ActivityRunnableHolder.getInstance().postActivity(callbackKey);
                        } else {
                            doCallback(PromotionCallback.Event.ON_TRIGGER_SUCCESS, callback, 1, "Promotion not found for given trigger.");
                            TriggerCallbackManager.getInstance().remove(callbackKey);
                        }
                    } else {
                        doCallback(PromotionCallback.Event.ON_TRIGGER_SUCCESS, callback, 1, "Promotion not found for given trigger.");
                        TriggerCallbackManager.getInstance().remove(callbackKey);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog,
                            NeloLog.Level.ERROR.toString(), PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND.CODE,
                            PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE + "( triggerChannel Exception : onFail" + e + ")", null);
                    // Network failures map to three error codes: ResourceNotFoundException means
                    // trigger not found, ServerResponseErrorException means server failure, and
                    // anything else means an unavailable network connection. In every case the
                    // callback key is removed.
                    if (e instanceof ResourceNotFoundException) {
                        doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback,
                                PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND.CODE,
                                PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE);
                    } else if (e instanceof ServerResponseErrorException) {
                        doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback,
                                PromotionCallbackError.STATUS_ERROR_SERVER_FAILED.CODE,
                                PromotionCallbackError.STATUS_ERROR_SERVER_FAILED.MESSAGE);
                    } else {
                        doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback,
                                PromotionCallbackError.STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION.CODE,
                                PromotionCallbackError.STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION.MESSAGE);
                    }
                    TriggerCallbackManager.getInstance().remove(callbackKey);
                }
            };
            // The response arrives through the listener above; everything after the request was
            // built runs inside it.
            NetworkManager.getInstance().inspectTrigger(context, mPhase, triggerReq, listener);
        } catch (Exception exception) {
            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog,
                    NeloLog.Level.ERROR.toString(), PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND.CODE,
                    PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE + "( triggerChannel Exception : " + exception + " )", null);
            // An exception while building or sending the request is logged and the key removed,
            // but the callback is not told.
            TriggerCallbackManager.getInstance().remove(callbackKey);
        }
    }


    /**
     * Packs the request and template fields into an Intent for PromotionWebView. The web-view
     * request travels as a Parcelable inside a nested Bundle, and the other values are plain
     * extras.
     */
    public void startWebViewActivity(Context context, final int callbackKey, final String trigger, String promotionId, Template template, WebViewReq webViewReq, TriggerCallback callback) {
        Intent intent = new Intent(context, PromotionWebView.class);
        Bundle webviewReqBundle = new Bundle();
        webviewReqBundle.putParcelable("webviewRequest", webViewReq);
        intent.putExtra("webviewRequestBundle", webviewReqBundle);
        intent.putExtra("trigger", trigger);
        intent.putExtra("promotionId", template.getPromotionId());
        intent.putExtra("frameJson", template.getFrameJson());
        intent.putExtra("frameType", template.getFrameType());
        intent.putExtra("templateType", template.getType());
        intent.putExtra("defaultLanguage", template.getDefaultLanguage());
        // The key under which triggerChannel stored the callback, so the opened screen can be tied
        // back to it.
        intent.putExtra("callback_key", callbackKey);
        // The start is followed by an animation override with no transition, which needs the
        // context to be an Activity.
        try {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException e) {
            // A missing manifest entry is only logged, with no callback and no NeloLog entry.
            Log.e(TAG, "PromotionWebView is not found. Please add it to AndroidManifest.xml");
        } catch (Exception exception) {
            // Any other failure, including a context that is not an Activity, reports
            // ON_WEBVIEW_ERROR to the callback and logs the exception text.
            doCallback(PromotionCallback.Event.ON_WEBVIEW_ERROR, callback,
                    PromotionCallbackError.STATUS_ERROR_START_WEBVIEW_FAILED.CODE,
                    PromotionCallbackError.STATUS_ERROR_START_WEBVIEW_FAILED.MESSAGE);
            NetworkManager.getInstance().sendNeloLog(context, mPhase,
                    mNeloLog,
                    NeloLog.Level.ERROR.toString(),
                    PromotionCallbackError.STATUS_ERROR_START_WEBVIEW_FAILED.CODE,
                    PromotionCallbackError.STATUS_ERROR_START_WEBVIEW_FAILED.MESSAGE + " ( displayWebView exception : " + exception.toString() + " )", null);
        }
    }

    /**
     * Returns the SDK version as a fixed string; it matches the module version sent in the
     * selector parameters.
     */
    public String getVersion() {
        return "1.4.16";
    }

    /**
     * Inserts or overwrites the token's entry, so the same token passed twice holds one entry with
     * the latest flag.
     */
    private void setTrackingToken(String token, Boolean sending) {
        pendingTrackingToken.put(token, sending);
    }

    /**
     * Records the token as waiting first, so a call before initialization is kept and later sent
     * by the initialization success paths.
     */
    public void sendTrackingToken(final Context context, final String token) {
        setTrackingToken(token, false);

        // Before initialization the token stays in the map marked false, which is the mark the
        // success paths look for.
        if (!isInitialized.get()) {
            Log.d(TAG, "Not Initialized");
            return;
        }

        // Marked as in flight before the request, so the initialization flush skips it while it is
        // being sent.
        pendingTrackingToken.put(token, true);

        NetworkManager.OnNetworkResultListener<String> listener = new NetworkManager.OnNetworkResultListener<String>() {
            @Override
            public void onResult(String result) {
                // A successful send removes the entry, so the token is not sent again by a later
                // initialization.
                pendingTrackingToken.remove(token);
            }

            // On failure the entry stays marked true, so the initialization loops skip it; it is
            // only sent again if sendTrackingToken is called again with it.
            @Override
            public void onFail(Exception exception) {
                NetworkManager.getInstance().sendNeloLog(context, mPhase,
                        mNeloLog,
                        NeloLog.Level.ERROR.toString(),
                        PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.CODE,
                        PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS.MESSAGE +
                                " ( " + token + " : Exception : " + exception + " ) ", null);
            }
        };

        // The cache is passed along with the token, so the request can use the stored session
        // data.
        NetworkManager.getInstance().sendTrackingToken(context, mPhase, mCache, token, listener);
    }

    /**
     * Delegates straight to MarketingManager; unlike sendTrackingToken it has no initialization
     * check of its own.
     */
    public void sendTrackingDeeplink(final Context context, final Uri deeplink) {
        MarketingManager.getInstance().sendTrackingLinkAck(context, deeplink);
    }

    /**
     * True only after an initialization reached one of its success paths and no later selector
     * failure reset it.
     */
    public boolean isInitialized() {
        return isInitialized.get();
    }
}
