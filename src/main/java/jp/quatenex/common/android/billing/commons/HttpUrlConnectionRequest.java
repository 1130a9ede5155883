/*
 * Holds a request's URL, method and content type, which subclasses fix in their constructors and
 * nothing changes afterwards.
 */
package jp.quatenex.common.android.billing.commons;

/**
 * A request to open an HttpURLConnection for: where, with which method, and the body's content
 * type.
 */
public abstract class HttpUrlConnectionRequest {
	private final String targetUrl;
	private final String httpMethod;
	private final String contentType;

	protected HttpUrlConnectionRequest(String targetUrl, String httpMethod, String contentType) {
		this.targetUrl = targetUrl;
		this.httpMethod = httpMethod;
		this.contentType = contentType;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getContentType() {
		return contentType;
	}

	@Override
	public String toString() {
		// For example, a text request to u prints " POST u (text/plain; charset=UTF-8)", with a
		// leading space.
		return " " + httpMethod + " " + targetUrl + " (" + contentType + ")";
	}
}
