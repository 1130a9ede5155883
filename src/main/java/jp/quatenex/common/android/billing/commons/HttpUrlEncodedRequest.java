/*
 * Encodes a map of fields as an application/x-www-form-urlencoded POST body.
 */
package jp.quatenex.common.android.billing.commons;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A form POST: name=value pairs, URL-encoded in UTF-8, in the map's order.
 */
public class HttpUrlEncodedRequest extends HttpPostRequest {
	private final Map<String, String> params;

	public HttpUrlEncodedRequest(String targetUrl, Map<String, String> params) {
		super(targetUrl, "application/x-www-form-urlencoded; charset=UTF-8");
		this.params = params;
	}

	@Override
	public byte[] createRequestBodyData() throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// '&' goes only between pairs, never before the first one.
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as an empty one.
			String value = param.getValue() == null ? "" : param.getValue();
			// URLEncoder turns spaces into + and other reserved characters into %XX; for example,
			// a = "x y" and b = null give "a=x+y&b=".
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(value, "UTF-8"));
		}
		// An empty map gives an empty body.
		return body.toString().getBytes("UTF-8");
	}
}
