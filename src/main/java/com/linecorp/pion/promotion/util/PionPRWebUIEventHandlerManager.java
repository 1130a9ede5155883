/*
 * Holds one process-wide WebUIEventHandler inside a lazily created shared instance. createInstance
 * builds the instance on its first call; on later calls it only replaces the stored handler.
 * setHandler and getHandler act on that instance, doing nothing or returning null until
 * createInstance has run, so createInstance must come first.
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;

import com.linecorp.pion.promotion.channel.WebUIEventHandler;

/**
 * Singleton Class
 * It depends on Promotion.configure Handler. When Promotion.configure handler updated, it depends on
 * Promotion.configure param.
 *
 */
public class PionPRWebUIEventHandlerManager {
    private Context mContext;
    private WebUIEventHandler pionPRWebUIEventHandler;
    private static volatile PionPRWebUIEventHandlerManager instance;

    public PionPRWebUIEventHandlerManager(WebUIEventHandler handler) {
        this.pionPRWebUIEventHandler = handler;
    }

    /**
     * Double-checked creation on the volatile field; once the instance exists, a later call swaps
     * in the new handler, so the most recent call wins.
     */
    public static PionPRWebUIEventHandlerManager createInstance(WebUIEventHandler handler) {
        if (instance == null) {
            synchronized (PionPRWebUIEventHandlerManager.class) {
                if (instance == null) {
                    instance = new PionPRWebUIEventHandlerManager(handler);
                }
            }
        } else {
            synchronized (PionPRWebUIEventHandlerManager.class) {
                setHandler(handler);
            }
        }
        return instance;
    }

    public static PionPRWebUIEventHandlerManager getInstance() {
        return instance;
    }

    /**
     * Before any instance exists, the handler passed here is dropped without effect.
     */
    public static void setHandler(WebUIEventHandler handler) {
        if (null != instance) {
            instance.pionPRWebUIEventHandler = handler;
        }
    }

    public static WebUIEventHandler getHandler() {
        return instance == null ? null : instance.pionPRWebUIEventHandler;
    }
}
