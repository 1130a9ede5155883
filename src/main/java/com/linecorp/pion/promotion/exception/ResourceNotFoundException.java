package com.linecorp.pion.promotion.exception;

/**
 * The type Resource not found exception.
 */
public class ResourceNotFoundException extends Exception {

    /**
     * Instantiates a new Resource not found exception.
     */
    public ResourceNotFoundException() {
        // Leaves the detail message null, so getMessage() returns null.
        super();
    }

    /**
     * Instantiates a new Resource not found exception.
     *
     * @param detailMessage the detail message
     */
    public ResourceNotFoundException(String detailMessage) {
        // This is a checked exception; callers must catch or declare it.
        super(detailMessage);
    }

}
