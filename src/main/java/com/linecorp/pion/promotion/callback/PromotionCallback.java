/*
 * Marks the callback types the promotion SDK reports to, and lists every event it can report.
 */
package com.linecorp.pion.promotion.callback;

/**
 * Base of the SDK's callbacks. PromotionManager.doCallback routes each event to the matching
 * method of an InitializeCallback or a TriggerCallback.
 */
public interface PromotionCallback {
    enum Event {
        ON_INITIALIZE_SUCCESS,
        ON_INITIALIZE_ERROR,
        ON_TRIGGER_SUCCESS,
        ON_TRIGGER_ERROR,
        /**
         * Shown and dismissed windows reach a TriggerCallback as messages, not as errors.
         */
        ON_WEBVIEW_SHOWN,
        ON_WEBVIEW_DISMISSED,
        ON_WEBVIEW_ERROR
    }
}
