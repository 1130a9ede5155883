package com.linecorp.pion.promotion.exception;

/**
 * The type Configuration exception.
 */
public class ConfigurationException extends Exception{

    /**
     * Instantiates a new Configuration exception.
     */
    public ConfigurationException() {
        // Leaves the detail message null, so getMessage() returns null.
        super();
    }

    /**
     * Instantiates a new Configuration exception.
     *
     * @param detailMessage the detail message
     */
    public ConfigurationException(String detailMessage) {
        // This is a checked exception; callers must catch or declare it.
        super(detailMessage);
    }
}
