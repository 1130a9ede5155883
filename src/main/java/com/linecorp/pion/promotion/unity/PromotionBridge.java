/*
 * Static methods that forward calls to the shared PromotionManager, always passing
 * UnityPlayer.currentActivity as the context. Results from initialize and triggerChannel arrive
 * later through callbacks. Each callback sends a UnitySendMessage to one fixed game object, with a
 * JSON body that carries the key given at the call. When a callback object is garbage collected,
 * its finalize sends a remove-callback message with the same key. The register methods return
 * their result at once as a JSON string with success and message fields, and fall back to a fixed
 * error string if that JSON cannot be built.
 */
package com.linecorp.pion.promotion.unity;

import android.net.Uri;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.TriggerCallback;
import com.linecorp.pion.promotion.channel.WebUIEventHandlerProxy;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.exception.WebUIEventProxyCreationFailException;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionBridge {

    /**
     * UnitySendMessage delivers to the game object with exactly this name; the method-name
     * constants below name the receiving methods on that object.
     */
    private static final String UnityGameObjectName = "LineCorpPionPromotionUnitySDK";

    private static final String KEY = "key";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String SUCCESS = "success";

    /**
     * Fallback returned by the register methods. Its success value is the quoted string "false",
     * while the responses they build hold a JSON boolean.
     */
    private static final String JSON_ERROR_STRING = "{ \"success\": \""+false+"\", \"message\": \"unable to construct JSON result\" }";
    private static final String TAG = "PION_PromotionBridge";

    private static final String UnityInitializeSuccessMethodName = "sendInitializeSuccessMessage";
    private static final String UnityInitializeErrorMethodName = "sendInitializeErrorMessage";
    private static final String UnityTriggerMessageMethodName = "sendTriggerMessageMessage";
    private static final String UnityTriggerErrorMethodName = "sendTriggerErrorMessage";
    private static final String UnityRemoveCallbackMethodName = "sendRemoveCallbackMessage";

    // A key of -1 means no callback is registered on the Unity side
    public static void initialize(String appId, String appVersion, String userKey, String phase, final int key) {
        // Stays null for key -1, so PromotionManager receives no callback and nothing is ever sent
        // back for this call.
        InitializeCallback callback = null;
        if (key != -1) {
            callback = new InitializeCallback() {
                public void onInitializeSuccess() {
                    JSONObject output = new JSONObject();
                    try {
                        // The key is captured from the enclosing call, so every message from this
                        // callback carries the key that was passed to initialize.
                        output.put(KEY, key);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityInitializeSuccessMethodName, output.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from onInitializeSuccess: " + e);
                    }
                }

                public void onInitializeError(int code, String message) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put(KEY, key);
                        output.put(CODE, code);
                        output.put(MESSAGE, message);
                        // A failure message carries the code and message from PromotionManager
                        // unchanged, next to the key.
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityInitializeErrorMethodName, output.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from onInitializeError: " + e);
                    }
                }

                @Override
                protected void finalize() throws Throwable {
                    Log.d(TAG, "initialize callback finalized");
                    JSONObject output = new JSONObject();
                    try {
                        output.put(KEY, key);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityRemoveCallbackMethodName, output.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from finalize: " + e);
                    }
                }
            };
        }
        // Promotion.Phase.valueOf needs the exact, case-sensitive name of an enum constant. Any
        // other string throws IllegalArgumentException and null throws NullPointerException, both
        // before the manager is called.
        PromotionManager.sharedInstance().initialize(UnityPlayer.currentActivity, appId, appVersion, userKey, Promotion.Phase.valueOf(phase), callback);
    }

    /**
     * Same key scheme as initialize: -1 registers no callback, and any other key is echoed in each
     * trigger message, each error message and the final remove-callback message.
     */
    public static void triggerChannel(String trigger, String language, final int key) {
        TriggerCallback callback = null;
        if (key != -1) {
            callback = new TriggerCallback() {
                // A normal trigger message and an error have the same JSON shape (key, code,
                // message) and differ only in the receiving method name.
                public void onTriggerMessage(int code, String message) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put(KEY, key);
                        output.put(CODE, code);
                        output.put(MESSAGE, message);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityTriggerMessageMethodName, output.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from onTriggerMessage: " + e);
                    }
                }

                public void onTriggerError(int code, String message) {
                    JSONObject output = new JSONObject();
                    try {
                        output.put(KEY, key);
                        output.put(CODE, code);
                        output.put(MESSAGE, message);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityTriggerErrorMethodName, output.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from onTriggerError: " + e);
                    }
                }

                @Override
                protected void finalize() throws Throwable {
                    Log.d(TAG, "trigger callback finalized");
                    JSONObject output = new JSONObject();
                    try {
                        output.put(KEY, key);
                        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityRemoveCallbackMethodName, output.toString());
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException is thrown from finalize: " + e);
                    }
                }
            };
        }
        PromotionManager.sharedInstance().triggerChannel(UnityPlayer.currentActivity, trigger, language, callback);
    }

    public static void sendTrackingToken(String trackingToken) {
        PromotionManager.sharedInstance().sendTrackingToken(UnityPlayer.currentActivity, trackingToken);
    }

    public static void sendTrackingDeeplink(String deeplink) {
        // Uri.parse does not validate the string; a malformed deeplink is still passed on as a
        // Uri.
        Uri deeplinkUri = Uri.parse(deeplink);
        PromotionManager.sharedInstance().sendTrackingDeeplink(UnityPlayer.currentActivity, deeplinkUri);
    }

    /**
     * Returns JSON text. On success it is {"success":true,"message":"[SUCCESS] Load
     * LayoutConfiguration Success"}. If a ConfigurationException is thrown, success becomes false
     * and message becomes the exception text. Unchecked exceptions are not caught and reach the
     * caller.
     */
    public static String registerUIConfigurationFile(String resourceName) {
        JSONObject response = new JSONObject();
        String result = JSON_ERROR_STRING;
        try {
            response.put(SUCCESS, true);
            response.put(MESSAGE, "[SUCCESS] Load LayoutConfiguration Success");
            // The success fields are put before this call, but result only takes the success JSON
            // if the call returns normally; a thrown ConfigurationException skips that assignment.
            PromotionManager.sharedInstance().registerUIConfigurationFile(UnityPlayer.currentActivity, resourceName);
            result = response.toString();
        } catch (ConfigurationException e) {
            try {
                response.put(SUCCESS, false);
                response.put(MESSAGE, e.getMessage());
                result = response.toString();
            } catch (JSONException e1) {
                // Intentionally empty, return default JSON string
            }
        } catch (JSONException e) {
            // Intentionally empty, return default JSON string
        }
        return result;
    }

    /**
     * Same result handling as registerUIConfigurationFile, but the configuration is given as JSON
     * text instead of a resource name.
     */
    public static String registerUIConfiguration(String payload) {
        JSONObject response = new JSONObject();
        String result = JSON_ERROR_STRING;
        try {
            response.put(SUCCESS, true);
            response.put(MESSAGE, "[SUCCESS] Load LayoutConfiguration Success");
            PromotionManager.sharedInstance().registerUIConfiguration(UnityPlayer.currentActivity, payload);
            result = response.toString();
        } catch (ConfigurationException e) {
            try {
                response.put(SUCCESS, false);
                response.put(MESSAGE, e.getMessage());
                result = response.toString();
            } catch (JSONException e1) {
                // Intentionally empty, return default JSON string
            }
        } catch (JSONException e) {
            // Intentionally empty, return default JSON string
        }
        return result;
    }

    /**
     * Returns success true only after both proxy creation and registration finish. A
     * WebUIEventProxyCreationFailException gives success false with its message. Exceptions thrown
     * by the registration step itself are not caught here.
     */
    public static String registerWebUIEventHandlerClass(String parameter) {
        String result = JSON_ERROR_STRING;
        try {
            WebUIEventHandlerProxy proxy = WebUIEventHandlerProxy.createWebUIEventHandlerProxy(parameter);
            PromotionManager.sharedInstance().registerWebUIEventHandler(proxy);
            JSONObject response = new JSONObject();
            response.put(SUCCESS, true);
            response.put(MESSAGE, "WebUIEventHandler successfully registered");
            result = response.toString();
        } catch (WebUIEventProxyCreationFailException e) {
            try {
                JSONObject response = new JSONObject();
                response.put(SUCCESS, false);
                response.put(MESSAGE, e.getMessage());
                result = response.toString();
            } catch (JSONException e1) {
                // Intentionally empty
            }
        } catch (JSONException e) {
            // Intentionally empty, return default JSON string
        }
        return result;
    }
}
