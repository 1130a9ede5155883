/*
 * Plain public fields that report one call; callers check status before they read responseBody.
 */
package jp.quatenex.common.android.billing.api.request.helper;

/**
 * Outcome of one API call: status 0 with the response body, or a failure status (91, 92)
 * with a message and no body.
 */
public class HttpAPICallResult {
	public int status;
	public String message;
	public String responseBody;
}
