/*
 * Receives what follows a trigger: messages with a code, or errors with a code and text.
 */
package com.linecorp.pion.promotion.callback;

/**
 * Trigger success, a window shown (1001) and the last window dismissed (1002) arrive as
 * onTriggerMessage; failures as onTriggerError.
 */
public interface TriggerCallback extends PromotionCallback {
    void onTriggerMessage(int code, String message);

    void onTriggerError(int code, String message);
}
