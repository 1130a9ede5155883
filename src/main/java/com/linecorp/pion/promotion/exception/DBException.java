package com.linecorp.pion.promotion.exception;

/**
 * The type Db exception.
 */
public class DBException extends Exception {

    /**
     * Instantiates a new Db exception.
     */
    public DBException() {
        // Leaves the detail message null, so getMessage() returns null.
        super();
    }

    /**
     * Instantiates a new Db exception.
     *
     * @param detailMessage the detail message
     */
    public DBException(String detailMessage) {
        // DBManager uses this form, with the failing row in the message.
        super(detailMessage);
    }
}
