/*
 * Receives the result of the promotion SDK's initialization: success, or an error code with its
 * message.
 */
package com.linecorp.pion.promotion.callback;

public interface InitializeCallback extends PromotionCallback {
    void onInitializeSuccess();

    void onInitializeError(int code, String message);
}
