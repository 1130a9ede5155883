package com.linecorp.pion.promotion.exception;

/**
 * The type Request parameter null exception.
 */
public class RequestParameterNullException extends Exception {

    /**
     * Instantiates a new Request parameter null exception.
     */
    public RequestParameterNullException() {
        // Leaves the detail message null, so getMessage() returns null.
        super();
    }

    /**
     * Instantiates a new Request parameter null exception.
     *
     * @param message the message
     */
    public RequestParameterNullException(String message) {
        super(message);
    }

    /**
     * Instantiates a new Request parameter null exception.
     *
     * @param message the message
     * @param cause   the cause
     */
    public RequestParameterNullException(String message, Throwable cause) {
        // Keeps the underlying cause, so getCause() and the stack trace show the original failure.
        super(message, cause);
    }
}
