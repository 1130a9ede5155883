/*
 * Sends a string as a UTF-8 plain-text POST body.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.IOException;

/**
 * A POST whose body is plain text.
 */
public class HttpTextRequest extends HttpPostRequest {
	private final String text;

	public HttpTextRequest(String targetUrl, String text) {
		super(targetUrl, "text/plain; charset=UTF-8");
		this.text = text;
	}

	@Override
	public byte[] createRequestBodyData() throws IOException {
		// A null text throws NullPointerException when the body is built, not at construction.
		return text.getBytes("UTF-8");
	}
}
