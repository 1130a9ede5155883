/*
 * Fixes the method to POST for every subclass and leaves making the body bytes to each one.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.IOException;

/**
 * A POST request; each kind makes its own body.
 */
public abstract class HttpPostRequest extends HttpUrlConnectionRequest {

	protected HttpPostRequest(String targetUrl, String contentType) {
		super(targetUrl, "POST", contentType);
	}

	public abstract byte[] createRequestBodyData() throws IOException;
}
