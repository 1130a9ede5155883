/*
 * Lets the app supply its own dialogs for a promotion page's alert, confirm and prompt calls.
 */
package com.linecorp.pion.promotion.channel;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/**
 * Builds the dialogs a promotion page's JavaScript asks for. A null dialog lets PromotionWebView
 * show its built-in one.
 */
public interface WebUIEventHandler {
    /**
     * The page's script waits until the JsResult is confirmed or cancelled, so the dialog has to
     * settle it.
     */
    Dialog dialogAlert(Context context, String message, String eventCode, JsResult result);

    Dialog dialogConfirm(Context context, String message, String eventCode, JsResult result);

    /**
     * A prompt's answer goes back through JsPromptResult.confirm with the entered text.
     */
    Dialog dialogPrompt(Context context, String message, String eventCode, JsPromptResult result);
}
