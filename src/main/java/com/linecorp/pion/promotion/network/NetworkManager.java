/*
 * Builds and sends the HTTP requests used for promotions, deeplink tracking, remote logging, VIP
 * domain selection and image downloads, from one shared instance. Each networking method looks up
 * a host with ServerInfo.getServerHost for a server type and phase, adds a path, fills a parameter
 * map and a header map, packs them with a method and timeouts into a NetworkTaskInfo, and runs it
 * through NetworkTask. A NetworkCallback then adapts the String outcome for the caller's
 * OnNetworkResultListener, parsing JSON into ConfigMsg, InspectResponse, VipSelectorMsg or a
 * deeplink string where needed. getWebViewUrl and getDeferredLinkWebviewUrl only assemble URLs and
 * send nothing. The instance keeps one piece of state, channelUseSSl.
 */
package com.linecorp.pion.promotion.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion.Phase;
import com.linecorp.pion.promotion.data.NetworkTaskInfo;
import com.linecorp.pion.promotion.data.ServerInfo;
import com.linecorp.pion.promotion.imagecache.ImageCachingTask;
import com.linecorp.pion.promotion.network.model.ConfigMsg;
import com.linecorp.pion.promotion.network.model.InspectResponse;
import com.linecorp.pion.promotion.network.model.NeloLog;
import com.linecorp.pion.promotion.network.model.TriggerReq;
import com.linecorp.pion.promotion.network.model.VipSelectorMsg;
import com.linecorp.pion.promotion.network.model.VipSelectorParameter;
import com.linecorp.pion.promotion.network.model.WebViewReq;
import com.linecorp.pion.promotion.util.JsonHelper;
import com.linecorp.pion.promotion.util.NetworkUtil;
import com.linecorp.pion.promotion.util.PromotionCache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the network operation.
 *
 */

public class NetworkManager {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "PION_NetworkManager";

    /**
     * Header that carries the caller's region string; getConfig, inspectTrigger and
     * sendPromotionLog set it.
     */
    private static final String HEADER_TRIDENT_GATEWAY = "X-Trident-Gateway";
    private static final String HEADER_LINEGAME_APPID = "X-LINEGame-AppId";
    /**
     * The tracking headers are set only by the deeplink calls; sendTrackingDeeplink fills Id and
     * LinkId from the deeplink's query rather than sending them as body fields.
     */
    private static final String HEADER_LGP_TRACKING_TOKEN = "X-LGP-Tracking-Token";
    private static final String HEADER_LGP_TRACKING_ID = "X-LGP-Tracking-Id";
    private static final String HEADER_LGP_TRACKING_LINKID = "X-LGP-Tracking-LinkId";

    /**
     * Tracking URLs are joined as host + TRACKING_URL + path + "/" + appId, for example host +
     * "/tracking/v1.0/deeplink/ack/" + appId.
     */
    private static final String TRACKING_URL = "/tracking";
    private static final String TRACKING_DEEPLINK_ACK  = "/v1.0/deeplink/ack";
    private static final String TRACKING_DEFERRED_DEEPLINK  = "/v1.0/deeplink/deferred";

    /**
     * Prefix placed between the promotion host and each PROMOTION_*_PATH, giving for example host
     * + "/promotion-channel/v3.1/config".
     */
    private static final String PROMOTION_URI = "/promotion-channel";
    private static final String PROMOTION_CONFIG_PATH = "/v3.1/config";
    private static final String PROMOTION_INSPECT_PATH = "/v3.0/promotions/inspect-with-app";
    private static final String PROMOTION_WEBVIEW_PATH = "/v3.1/channels/webview";
    private static final String PROMOTION_LOG_PATH = "/v3.0/log";

    /**
     * Timeouts are in milliseconds and passed to NetworkTaskInfo per request type; remote log
     * requests get the shortest window so they give up sooner than feature requests.
     */
    private static final int CHANNEL_CONNECT_TIIMEOUT = 10000; // 10sec
    private static final int CHANNEL_READ_TIIMEOUT = 10000; // 10sec

    private static final int NELO_CONNECT_TIIMEOUT = 3000; // 3sec
    private static final int NELO_READ_TIIMEOUT = 3000; // 3sec

    private static final int TRACKING_CONNECT_TIIMEOUT = 10000; // 10sec
    private static final int TRACKING_READ_TIIMEOUT = 10000; // 10sec

    private static final int VIP_CONNECT_TIIMEOUT = 5000; // 5sec
    private static final int VIP_READ_TIIMEOUT = 5000; // 5sec

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_ACCEPT = "Accept";
    private static final String USER_AGENT = "User-Agent";

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static NetworkManager instance;


    /**
     * Result contract for callers: success goes to onResult with the parsed or raw value, failure
     * goes to onFail with the exception. Each method here that takes a listener checks it for null
     * first, so passing null just discards the outcome.
     */
    public interface OnNetworkResultListener<T> {
        void onResult(T result);
        void onFail(Exception e);
    }

    /**
     * Used as isSsl for the promotion and tracking requests and, in most promotion methods, as the
     * secure flag for getServerHost. It is private and nothing in this class assigns it after
     * construction, so it stays true.
     */
    private boolean channelUseSSl = true; // channel's ssl

    /**
     * Private so that instances come only from getInstance.
     */
    private NetworkManager() {

    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Hands imageUrl to ImageCachingTask, which reports a Bitmap or an exception through
     * NetworkCallback; the Bitmap is wrapped here so callers receive a Drawable.
     */
    public void downloadImage(final Context context, String imageUrl, final OnNetworkResultListener<Drawable> listener) {

        ImageCachingTask imageCachingTask = new ImageCachingTask(context, new NetworkCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                // Building the BitmapDrawable with the context's Resources gives it the display
                // density of that context instead of the default one.
                Drawable drawable = new BitmapDrawable(context.getResources(), result);
                if(listener != null) {
                    listener.onResult(drawable);
                }
            }

            @Override
            public void onError(Exception e) {
                // Logged before forwarding so the failure is visible even when listener is null.
                Log.e(TAG, "downloadImage Exception: " + e);
                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });
        imageCachingTask.execute(imageUrl);
    }

    /**
     * Posts one remote error or diagnostic log entry to the NELO host. Unlike the other methods,
     * nothing is appended to the host, so the host string is the full URL. Neither loglevel nor
     * log is validated; they are copied into the body as given.
     */
    public void sendNeloLog(Context context, Phase phase, NeloLog neloLog, String loglevel, int errorcode, String log, final OnNetworkResultListener<String> listener) {
        // A null neloLog or phase returns at once without calling the listener, so callers get no
        // onFail for this case.
        if (neloLog == null || phase == null) return;

            String host = ServerInfo.getInstance().getServerHost(context, true, ServerInfo.SERVER_TYPE.NELO, phase);

            String url = host;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("projectName", neloLog.getProjectName());
            requestParams.put("projectVersion", neloLog.getProjectVersion());
            requestParams.put("appId", neloLog.getAppId());
            requestParams.put("appVersion", neloLog.getAppVersion());
            requestParams.put("userKey", neloLog.getUserKey());
            // phase goes into the body as its toString value, alongside the fields copied from
            // neloLog.
            requestParams.put("phase", phase.toString());
            requestParams.put("logType", neloLog.getLogType());
            // Produces values such as "Android-13" when getPlatformVersion returns "13".
            requestParams.put("platform", String.format("%s-%s", "Android", neloLog.getPlatformVersion()));
            requestParams.put("model", neloLog.getModel());
            requestParams.put("body", log);
            // The numeric error code is sent as decimal text, so errorcode 500 becomes "500".
            requestParams.put("errorCode", String.format("%d",errorcode));
            requestParams.put("logLevel", loglevel);

            Map<String, String> headers = new HashMap<>();
            headers.put(CONTENT_TYPE, "application/json");

            // SSL is fixed to true here instead of following channelUseSSl, and the shorter NELO
            // timeouts apply.
            NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                    .isSsl(true)
                    .url(url)
                    .requestParams(requestParams)
                    .headers(headers)
                    .readTimeout(NELO_READ_TIIMEOUT)
                    .connectionTimeout(NELO_CONNECT_TIIMEOUT)
                    .method(NetworkTaskInfo.Method.POST)
                    .build();

            NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
                @Override
                public void onResult(String result) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (listener != null) {
                        listener.onFail(e);
                    }
                }
            });

            networkTask.execute(networkTaskInfo);
    }


    /**
     * Posts the tracking token to the promotion log endpoint. The token travels only in the
     * HEADER_LGP_TRACKING_TOKEN header; the body carries the user key, OS type code and country
     * taken from the cache.
     */
    public void sendTrackingToken(Context context, Phase phase, PromotionCache cache, String token, final OnNetworkResultListener<String> listener) {

        // The host lookup asks for the secure host unconditionally, while isSsl below follows
        // channelUseSSl.
        String host = ServerInfo.getInstance().getServerHost(context, true, ServerInfo.SERVER_TYPE.PROMOTION, phase);

        String url = host + PROMOTION_URI + PROMOTION_LOG_PATH;                  // ## attach log url.
        HashMap<String, String> requestParams = new HashMap<>();

        requestParams.put("userKey", cache.getUserKey());
        requestParams.put("osType", cache.getOsTypeCode());
        // Country lookup needs both context and phase, while getUserKey needs neither.
        requestParams.put("country", cache.getCountryCode(context, phase));

        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, "application/json");
        headers.put(CONTENT_ACCEPT, "application/json");
        headers.put(HEADER_LINEGAME_APPID, cache.getAppId(context));
        headers.put(HEADER_LGP_TRACKING_TOKEN, token);

        NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                Log.d(TAG, "sendTrackingToken onResult: " + result);

                if(listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "sendTrackingToken onError: " + e.getMessage());
                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });

        networkTask.execute(networkTaskInfo);
    }

    /**
     * Acknowledges an opened deeplink to the tracking server. Every query parameter of uri is
     * forwarded as a body field, except trackingId and trackingLinkId, which move into headers.
     */
    public void sendTrackingDeeplink(Context context, Phase phase, PromotionCache cache, Uri uri, final OnNetworkResultListener<String> listener) {

        // Uses the TRACKING server type, so this request goes to a different host than the
        // promotion calls.
        String host = ServerInfo.getInstance().getServerHost(context, true, ServerInfo.SERVER_TYPE.TRACKING, phase);
        String url = host + TRACKING_URL + TRACKING_DEEPLINK_ACK + "/" + cache.getAppId(context);
        HashMap<String, String> requestParams = new HashMap<>();

        // These two fields are put before the query loop, so a query key named userKey or
        // advertisingId overwrites them.
        requestParams.put("userKey", cache.getUserKey());
        requestParams.put("advertisingId", cache.getAdId(context));

        Set<String> queryKeys = uri.getQueryParameterNames();
        for (String key : queryKeys) {
            // Example: for uri "?trackingId=a&trackingLinkId=b&campaign=c" the body gets
            // campaign=c besides userKey and advertisingId, and the headers get
            // X-LGP-Tracking-Id=a and X-LGP-Tracking-LinkId=b. For a repeated key,
            // getQueryParameter yields its first value.
            if (!"trackingId".equals(key) && !"trackingLinkId".equals(key)) {
                requestParams.put(key, uri.getQueryParameter(key));
            }
        }

        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, "application/json");
        headers.put(CONTENT_ACCEPT, "application/json");
        headers.put(HEADER_LINEGAME_APPID, cache.getAppId(context));
        // getQueryParameter returns null when the key is absent, and that null is stored as the
        // header value.
        headers.put(HEADER_LGP_TRACKING_ID, uri.getQueryParameter("trackingId"));
        headers.put(HEADER_LGP_TRACKING_LINKID, uri.getQueryParameter("trackingLinkId"));

        NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                Log.d(TAG, "sendTrackingDeeplink onResult: " + result);
                if(listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "sendTrackingDeeplink onError: " + e.getMessage());
                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });

        networkTask.execute(networkTaskInfo);
    }
    
    /**
     * Asks the tracking server for a deeplink saved for this install before the app was opened,
     * sent as a GET with a fingerprint, advertising ID and user key as parameters, and passes back
     * only the deeplink string.
     */
    public void getDeferredDeeplink(Context context, Phase phase, PromotionCache promotionCache, final OnNetworkResultListener<String> listener) {

        String host = ServerInfo.getInstance().getServerHost(context, true, ServerInfo.SERVER_TYPE.TRACKING, phase);
        String url = host + TRACKING_URL + TRACKING_DEFERRED_DEEPLINK + "/" + promotionCache.getAppId(context);

        HashMap<String, String> requestParams = new HashMap<>();
        // Fingerprint has the form "android:<OS release>:<IP>", for example "android:13:" followed
        // by the address that NetworkUtil.getIPAddress(true) returns.
        requestParams.put("fingerprintId", String.format("%s:%s:%s" , "android", Build.VERSION.RELEASE, NetworkUtil.getIPAddress(true)));
        requestParams.put("advertisingId", promotionCache.getAdId(context));
        requestParams.put("userKey", promotionCache.getUserKey());

        // Calls getIPAddress again just for logging, so the logged value comes from a separate
        // lookup than the one in the fingerprint.
        Log.d(TAG, "ip onResult: " + NetworkUtil.getIPAddress(true));

        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, "application/json");
        headers.put(CONTENT_ACCEPT, "application/json");
        headers.put(HEADER_LINEGAME_APPID, promotionCache.getAppId(context));

        NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                // The raw reply is logged before the listener check, so it appears even when
                // nobody listens.
                Log.d(TAG, "getDeferredDeeplink onResult: " + result);
                if(listener != null) {
                    // Parsing happens only when a listener exists; with a null listener the reply
                    // is ignored after logging.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when "deeplink" is missing, so a reply
                        // that is not JSON or lacks that key ends in onFail rather than onResult.
                        String deeplink = jsonObject.getString("deeplink");
                        listener.onResult(deeplink);
                    } catch (JSONException e) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "getDeferredDeeplink onError: " + e.getMessage());
                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });

        networkTask.execute(networkTaskInfo);
    }

    /**
     * Fetches the VIP selector config with a GET to a fixed URL. The caller's details travel only
     * in the User-Agent header; no request parameters are set.
     */
    public void getVipDomain(Context context, Phase phase, VipSelectorParameter vipParameter, final OnNetworkResultListener<VipSelectorMsg> listener) {
        String host = ServerInfo.getInstance().getServerHost(context, true, ServerInfo.SERVER_TYPE.VIP_SELECTOR, phase);

        String url = host + "/core/v1/config/PROMOTION_CHANNEL?m=PROMOTION&key_PROMOTION=v1";

        // Builds "Promotion/<moduleVersion>
        // (<appId>;<appVersion>;<osType>;<platformVersion>;<device>;<market>;<lang>;<country>;<userHash>)".
        // Only userHash has a fallback; any other null getter is appended as the text "null".
        String userInfo = "Promotion/";
        userInfo += vipParameter.getModuleVersion() + " (";
        userInfo += vipParameter.getAppId() + ";";
        userInfo += vipParameter.getAppVersion() + ";";
        userInfo += vipParameter.getOsType() + ";";
        userInfo += vipParameter.getPlatformVersion() + ";";
        userInfo += vipParameter.getDevice() + ";";
        userInfo += vipParameter.getMarket() + ";";
        userInfo += vipParameter.getLang() + ";";
        userInfo += vipParameter.getCountry() + ";";
        // The conditional is evaluated first and its result is then appended, so a null hash
        // yields "unknown" at the end of the list.
        userInfo += vipParameter.getUserHash() == null ? "unknown" : vipParameter.getUserHash();
        userInfo += ")";

        Map<String, String> headers = new HashMap<>();
        headers.put(USER_AGENT, userInfo);

        // SSL is fixed to true and the VIP timeouts apply.
        NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                .isSsl(true)
                .url(url)
                .headers(headers)
                .readTimeout(VIP_READ_TIIMEOUT)
                .connectionTimeout(VIP_CONNECT_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            // A successful reply is parsed into VipSelectorMsg before the listener sees it. A reply
            // that does not parse reaches the listener as onFail with the JSONException.
            @Override
            public void onResult(String result) {
                try {
                    // Parsing runs even when listener is null, so a malformed reply still produces
                    // the log line below.
                    VipSelectorMsg vipSelectorMsg = new VipSelectorMsg(result);

                    if (listener != null) {
                        listener.onResult(vipSelectorMsg);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "getVipDomain JSON Parsing Failed");
                    if (listener != null) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "getVipDomain onError: " + e);
                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });

        networkTask.execute(networkTaskInfo);
    }

    /**
     * Loads the promotion configuration for appId with a GET and returns it parsed as ConfigMsg.
     * appId is sent both as a query parameter and in the HEADER_LINEGAME_APPID header, and region
     * goes only in the gateway header.
     */
    public void getConfig(Context context, Phase phase, String appId, String region, final OnNetworkResultListener<ConfigMsg> listener) {
        // Here channelUseSSl, not a literal true, selects the secure or plain host, so host scheme
        // and isSsl stay in step.
        String host = ServerInfo.getInstance().getServerHost(context, channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase);
        String url = host + PROMOTION_URI + PROMOTION_CONFIG_PATH;

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("appId", appId);

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_LINEGAME_APPID, appId);
        headers.put(HEADER_TRIDENT_GATEWAY, region);

        NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    // The ConfigMsg constructor parses the reply; a JSONException from it becomes
                    // onFail.
                    ConfigMsg configMsg = new ConfigMsg(result);

                    if(listener != null) {
                        listener.onResult(configMsg);
                    }
                } catch (JSONException e) {
                    if(listener != null) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });

        networkTask.execute(networkTaskInfo);
    }

    /**
     * Asks the promotion server which promotion, if any, applies to a trigger, and returns the
     * reply parsed as InspectResponse. appId and region are also copied into the app ID and
     * gateway headers.
     */
    public void inspectTrigger(Context context, Phase phase, TriggerReq req, final OnNetworkResultListener<InspectResponse> listener) {
        String host = ServerInfo.getInstance().getServerHost(context, channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase);
        String url = host + PROMOTION_URI + PROMOTION_INSPECT_PATH;

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_LINEGAME_APPID, req.getAppId());
        headers.put(HEADER_TRIDENT_GATEWAY, req.getRegion());

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("appId", req.getAppId());
        requestParams.put("trigger", req.getTrigger());
        requestParams.put("userKey", req.getUserKey());
        requestParams.put("advertisingId", req.getAdvertisingId());
        requestParams.put("language", req.getLanguage());
        requestParams.put("osType", req.getOsType());
        requestParams.put("country", req.getCountry());
        // Sends the device's default time zone ID, such as "Asia/Tokyo", read at call time rather
        // than from req.
        requestParams.put("timezone", TimeZone.getDefault().getID());
        // Scale is always sent as Float text, for example 2.0f becomes "2.0".
        requestParams.put("scale", Float.toString(req.getScale()));
        // Screen size and tracking fields are added only when present, so the server sees them
        // missing rather than empty; the other fields are put even when their getters return null.
        if(req.getScreenWidth() != null) {
            requestParams.put("screenWidth", Long.toString(req.getScreenWidth()));
        }
        if(req.getScreenHeight() != null) {
            requestParams.put("screenHeight", Long.toString(req.getScreenHeight()));
        }

        if(req.getTrackingId() != null) {
            requestParams.put("trackingId", req.getTrackingId());
        }

        if(req.getTrackingLinkId() != null) {
            requestParams.put("trackingLinkId", req.getTrackingLinkId());
        }

        NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    InspectResponse inspectResponse = new InspectResponse(result);

                    if(listener != null) {
                        listener.onResult(inspectResponse);
                    }
                } catch (JSONException e) {
                    if(listener != null) {
                        listener.onFail(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // Logs the full exception with stack trace, while parse failures in onResult go to
                // onFail without logging.
                Log.e(TAG, "onError", e);

                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });

        networkTask.execute(networkTaskInfo);
    }


    /**
     * Requests the webview content for a promotion with a GET and returns the reply body unparsed.
     * The header map stays empty, so no app ID or gateway header is sent.
     */
    public void getWebView(Context context, Phase phase, WebViewReq req, final OnNetworkResultListener<String> listener) {
        String host = ServerInfo.getInstance().getServerHost(context, channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase);
        String url = host + PROMOTION_URI + PROMOTION_WEBVIEW_PATH;

        Map<String, String> headers = new HashMap<>();

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("appId", req.getAppId());
        requestParams.put("trigger", req.getTrigger());
        requestParams.put("promotionId", req.getPromotionId());
        requestParams.put("advertisingId", req.getAdvertisingId());
        requestParams.put("language", req.getLanguage());
        requestParams.put("osType", req.getOsType());
        requestParams.put("country", req.getCountry());
        // Time zone comes from the device default at call time, as in inspectTrigger.
        requestParams.put("timezone", TimeZone.getDefault().getID());
        if(req.getScreenWidth() != null) {
            requestParams.put("screenWidth", Long.toString(req.getScreenWidth()));
        }
        if(req.getScreenHeight() != null) {
            requestParams.put("screenHeight", Long.toString(req.getScreenHeight()));
        }
        // userKey is put last but map order does not matter; it is always included, even when
        // null.
        requestParams.put("userKey", req.getUserKey());

        NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.GET)
                .build();

        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                if(listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });

        networkTask.execute(networkTaskInfo);
    }

    /**
     * Builds the same webview endpoint URL that getWebView requests, with its parameters encoded
     * into the query, but sends nothing. Compared with getWebView it adds appVersion, a timestamp,
     * and optional templateId and scale.
     */
    public String getWebViewUrl(Context context, Phase phase, WebViewReq req) {
        String host = ServerInfo.getInstance().getServerHost(context, channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase);
        String url = host + PROMOTION_URI + PROMOTION_WEBVIEW_PATH;

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("appId", req.getAppId());
        requestParams.put("trigger", req.getTrigger());
        requestParams.put("promotionId", req.getPromotionId());
        requestParams.put("advertisingId", req.getAdvertisingId());
        requestParams.put("language", req.getLanguage());
        requestParams.put("osType", req.getOsType());
        requestParams.put("country", req.getCountry());
        requestParams.put("timezone", TimeZone.getDefault().getID());
        // appVersion is sent in this URL only; getWebView does not include it.
        requestParams.put("appVersion", req.getAppVersion());
        if(req.getScreenWidth() != null) {
            requestParams.put("screenWidth", Long.toString(req.getScreenWidth()));
        }
        if(req.getScreenHeight() != null) {
            requestParams.put("screenHeight", Long.toString(req.getScreenHeight()));
        }
        requestParams.put("userKey", req.getUserKey());
        // Milliseconds since the epoch at build time, so two calls with the same req give
        // different URLs.
        requestParams.put("timeStamp", Long.toString(new Date().getTime()));

        if(req.getTemplateId() != null) {
            requestParams.put("templateId", req.getTemplateId());
        }

        // Scale is null-checked here, unlike in inspectTrigger, so it may be omitted from this
        // URL.
        if(req.getScale() != null) {
            requestParams.put("scale", Float.toString(req.getScale()));
        }

        // The query text from NetworkTask.getQueryString is appended directly after the path; no
        // separator is added here.
        String queryString = NetworkTask.getQueryString(requestParams);
        url += queryString;

        return url;
    }

    /**
     * Returns host + "/tracking/v1.0/deeplink/deferred/check/" + appId with no query, for a
     * webview to load. Nothing is sent here.
     */
    public String getDeferredLinkWebviewUrl(Context context, Phase phase, String appId) {
        String host = ServerInfo.getInstance().getServerHost(context, channelUseSSl, ServerInfo.SERVER_TYPE.TRACKING, phase);
        String url = host + TRACKING_URL + TRACKING_DEFERRED_DEEPLINK + "/check" + "/" + appId;
        return url;
    }

    /**
     * Posts a promotion log entry. log must be JSON object text; its members become the request
     * parameters through JsonHelper.toMap, and appId and region go into the app ID and gateway
     * headers.
     */
    public void sendPromotionLog(Context context, Phase phase, String appId, String region, String log, final OnNetworkResultListener<String> listener) {

        String host = ServerInfo.getInstance().getServerHost(context, channelUseSSl, ServerInfo.SERVER_TYPE.PROMOTION, phase);
        String url = host + PROMOTION_URI + PROMOTION_LOG_PATH;

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_LINEGAME_APPID, appId);
        headers.put(HEADER_TRIDENT_GATEWAY, region);
        headers.put(CONTENT_TYPE, "application/json");


        // Starts as null so that text which fails to parse leaves the parameters unset; the
        // exception is swallowed and the request is still built and sent with null requestParams.
        Map<String, String> requestParams = null;
        try {
            JSONObject jsonObject = new JSONObject(log);
            requestParams = JsonHelper.toMap(jsonObject);
        } catch (JSONException e) {}

        NetworkTaskInfo networkTaskInfo = NetworkTaskInfo.builder()
                .isSsl(channelUseSSl)
                .url(url)
                .headers(headers)
                .connectionTimeout(CHANNEL_CONNECT_TIIMEOUT)
                .requestParams(requestParams)
                .readTimeout(CHANNEL_READ_TIIMEOUT)
                .method(NetworkTaskInfo.Method.POST)
                .build();


        NetworkTask networkTask = new NetworkTask(new NetworkCallback<String>() {
            @Override
            public void onResult(String result) {
                if(listener != null) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onError(Exception e) {
                if(listener != null) {
                    listener.onFail(e);
                }
            }
        });

        networkTask.execute(networkTaskInfo);
    }

}
