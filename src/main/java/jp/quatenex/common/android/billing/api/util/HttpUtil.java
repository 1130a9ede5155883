/*
 * Spaces out calls to the billing server and opens HTTP connections that are set up for it. The
 * time of the last call is static and shared by every thread, and checkApiDelay's lock serialises
 * access to it. getHttpUrlConnection returns a configured connection that is not yet connected;
 * the caller writes any body and reads the reply.
 */
package jp.quatenex.common.android.billing.api.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connections to the billing API server.
 */
public class HttpUtil {
	// Least time between two API calls, so the server is not flooded.
	private static final long API_DELAY_MILLIS = 300;
	/**
	 * Timeouts in milliseconds: 10 s to connect and 20 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * Read and written only inside the synchronized checkApiDelay.
	 */
	private static long lastApiCallTime = 0;

	/**
	 * Waits until API_DELAY_MILLIS have passed since the previous call, then marks this one.
	 */
	public static synchronized void checkApiDelay() {
		// Example: a last call at 1000 and now 1100 gives a wait of 200; now 1400 gives -100, and
		// no sleep.
		long wait = lastApiCallTime + API_DELAY_MILLIS - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and this call goes ahead early.
				Thread.currentThread().interrupt();
			}
		}
		// Set after the sleep while the lock is still held, so callers queue and each starts at
		// least 300 ms after the one before.
		lastApiCallTime = System.currentTimeMillis();
	}

	/**
	 * Opens an http or https connection to url. Any other scheme throws MalformedURLException.
	 */
	public static HttpURLConnection getHttpUrlConnection(String url, String method, String contentType) throws IOException {
		URL targetUrl = new URL(url);
		String protocol = targetUrl.getProtocol();
		HttpURLConnection connection;
		if ("https".equals(protocol)) {
			connection = (HttpsURLConnection) targetUrl.openConnection();
		} else if ("http".equals(protocol)) {
			connection = (HttpURLConnection) targetUrl.openConnection();
		} else {
			throw new MalformedURLException("not http or https: " + url);
		}
		connection.setRequestMethod(method);
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		// Output is enabled only for POST, so a body can be written only then.
		connection.setDoOutput("POST".equals(method));
		connection.setRequestProperty("Content-Type", contentType);
		return connection;
	}
}
