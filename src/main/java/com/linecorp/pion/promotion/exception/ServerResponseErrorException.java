package com.linecorp.pion.promotion.exception;

/**
 * The type Server response error exception.
 */
public class ServerResponseErrorException extends Exception{

    /**
     * Instantiates a new Server response error exception.
     */
    public ServerResponseErrorException() {
        // Leaves the detail message null, so getMessage() returns null.
        super();
    }

    /**
     * Instantiates a new Server response error exception.
     *
     * @param detailMessage the detail message
     */
    public ServerResponseErrorException(String detailMessage) {
        // This is a checked exception; callers must catch or declare it, as with the other types
        // here.
        super(detailMessage);
    }
}
