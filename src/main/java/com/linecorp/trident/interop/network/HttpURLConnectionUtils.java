/*
 * Rebuilds the raw header text of an HTTP response from an open connection.
 */
package com.linecorp.trident.interop.network;

import java.net.HttpURLConnection;

public final class HttpURLConnectionUtils {

	/**
	 * The response's header block as text, each line ended by CRLF: the status line first, then one
	 * "Name: value" line per value, in the order they arrived.
	 */
	public static String getResponseHeaders( HttpURLConnection connection ) {
		StringBuilder headers = new StringBuilder();
		// The n-th header field is one received line; the status line is the one without a key.
		for (int i = 0; ; i++) {
			// getHeaderField(i) returns null past the last field, and that ends the loop.
			String value = connection.getHeaderField(i);
			if (value == null) {
				break;
			}
			String key = connection.getHeaderFieldKey(i);
			if (key != null) {
				headers.append(key).append(": ");
			}
			// For example, a status line "HTTP/1.1 200 OK" and a Content-Type of text/html give
			// "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n".
			headers.append(value).append("\r\n");
		}
		return headers.toString();
	}
}
