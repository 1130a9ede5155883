package com.linecorp.pion.promotion.exception;

/**
 * The type Network connection exception.
 */
public class NetworkConnectionException extends Exception {

    /**
     * Instantiates a new Network connection exception.
     */
    public NetworkConnectionException() {
        // Leaves the detail message null, so getMessage() returns null.
        super();
    }

    /**
     * Instantiates a new Network connection exception.
     *
     * @param detailMessage the detail message
     */
    public NetworkConnectionException(String detailMessage) {
        // This is a checked exception; callers must catch or declare it.
        super(detailMessage);
    }
}
