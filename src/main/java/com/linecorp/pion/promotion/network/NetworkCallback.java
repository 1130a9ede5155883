/*
 * Receives either the typed result of a request or the exception that ended it.
 */
package com.linecorp.pion.promotion.network;

/**
 * Result of a background network task, delivered on the main thread.
 */
public interface NetworkCallback<T> {
    void onResult(T result);

    void onError(Exception e);
}
