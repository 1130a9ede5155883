package jp.quatenex.common.android.notice.commons;

import java.io.IOException;

/**
 * Decides whether a request that failed with exception should be sent again.
 */
public interface HttpRequestRetryHandler {

    /**
     * @param exception the failure
     * @param executionCount how many times the request has been sent so far
     */
    boolean retryRequest(IOException exception, int executionCount);
}
