/*
 * Sends a JSON object's text, encoded in UTF-8, as a POST body.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.IOException;

import org.json.JSONObject;

/**
 * A POST whose body is one JSON object.
 */
public class HttpJsonRequest extends HttpPostRequest {
	private final JSONObject json;

	public HttpJsonRequest(String targetUrl, JSONObject json) {
		super(targetUrl, "application/json; charset=UTF-8");
		this.json = json;
	}

	@Override
	public byte[] createRequestBodyData() throws IOException {
		// The text is made each time the body is built, so changes to json after construction
		// still show.
		return json.toString().getBytes("UTF-8");
	}
}
