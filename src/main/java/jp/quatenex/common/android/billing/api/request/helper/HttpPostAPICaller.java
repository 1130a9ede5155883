/*
 * Opens a connection through HttpUtil with the request's URL, method and content type. It then
 * writes the body bytes from HttpPostRequest.createRequestBodyData and returns the connection for
 * the base class to read. Connection, cast, write and close failures are logged and rethrown, and
 * executeAPICall turns them into status 92.
 */
package jp.quatenex.common.android.billing.api.request.helper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.commons.HttpPostRequest;
import jp.quatenex.common.android.billing.commons.HttpUrlConnectionRequest;

public class HttpPostAPICaller extends HttpAPICaller {

	@Override
	public HttpURLConnection createHttpUrlConnection(HttpUrlConnectionRequest httpRequest) throws Exception {
		HttpURLConnection httpUrlConnection;
        OutputStream out = null;
        try {
            httpUrlConnection = HttpUtil.getHttpUrlConnection(
                    httpRequest.getTargetUrl(), httpRequest.getHttpMethod(), httpRequest.getContentType());
        } catch (IOException e) {
        	log.error("HttpsUrlConnection Create Error" + httpRequest.toString(), e);
        	throw e;
        }

		try {
		    // Only an HttpPostRequest can supply a body; any other request type throws
		    // ClassCastException.
		    HttpPostRequest httpPostRequest = (HttpPostRequest) httpRequest;
			byte[] data = httpPostRequest.createRequestBodyData();
			out = new BufferedOutputStream(httpUrlConnection.getOutputStream());
			
			out.write(data);

		} catch (ClassCastException e) {
			log.warn("HttpPostRequest Create Fail", e);
			throw e;
		} catch (IOException e) {
			log.error("Post Request Fail(writing output stream)", e);
			throw e;
		} finally {
			// Closing the buffered stream flushes the written bytes to the connection, so the body
			// is complete before connect reads the response.
			if (out != null) {
				try {
                    out.close();
                } catch (IOException e) {
                    log.error("Post Request Fail(closing output stream)", e);
                    throw e;
                }
			}
		}
		
		return httpUrlConnection;
	}

}
