package com.linecorp.pion.promotion.exception;

/**
 * The type Web UI event proxy creation fail exception.
 */
public class WebUIEventProxyCreationFailException extends Exception {

    /**
     * Instantiates a new Web UI event proxy creation fail exception.
     */
    public WebUIEventProxyCreationFailException() {
        // Leaves the detail message null, so getMessage() returns null.
        super();
    }

    /**
     * Instantiates a new Web UI event proxy creation fail exception.
     *
     * @param detailMessage the detail message
     */
    public WebUIEventProxyCreationFailException(String detailMessage) {
        // This is a checked exception; callers must catch or declare it, as with the other types
        // here.
        super(detailMessage);
    }
}
