package com.linecorp.pion.promotion.exception;

/**
 * The type Url null empty exception.
 */
public class UrlNullEmptyException extends Exception {

    /**
     * Instantiates a new Url null empty exception.
     */
    public UrlNullEmptyException() {
        // ImageCacheManager.getDrawable throws this form for a null or empty URL.
        super();
    }

    /**
     * Instantiates a new Url null empty exception.
     *
     * @param detailMessage the detail message
     */
    public UrlNullEmptyException(String detailMessage) {
        // This is a checked exception; callers must catch or declare it.
        super(detailMessage);
    }
}
