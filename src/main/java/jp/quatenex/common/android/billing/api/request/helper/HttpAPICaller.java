/*
 * Runs one HTTP exchange for the billing API and folds its outcome into an HttpAPICallResult
 * instead of throwing. executeAPICall waits on HttpUtil.checkApiDelay, asks the subclass to open
 * and prepare a connection, and lets connect read the reply. The connection is then disconnected
 * if one was created. Status 0 means a body was read, 91 means reading kept failing after retries,
 * and 92 covers HTTP error codes, setup failures and reader close failures.
 */
package jp.quatenex.common.android.billing.api.request.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import jp.quatenex.common.android.billing.api.util.HttpUtil;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.commons.HttpUrlConnectionRequest;

public abstract class HttpAPICaller {
	public static BillingLog log = new BillingLog("billing");
	
    private final int retryMax = 3;
    /**
     * Instance state used by the recursive retries in connect; it is reset to 0 as each connect
     * level finishes.
     */
    private int retryCount = 0;

    public abstract HttpURLConnection createHttpUrlConnection(HttpUrlConnectionRequest httpRequest) throws Exception;
    
	private HttpAPICallResult connect(HttpURLConnection httpURLConnection) {
        HttpAPICallResult apiResult = new HttpAPICallResult();
        BufferedReader in = null;
        
        try {
            // Any code of 400 or higher counts as failure, and the error body is not read; lower
            // codes go on to read the input stream as UTF-8.
            if (httpURLConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                apiResult.status    = 92;
                log.warn("Http Communication Fail\nHttp Status : " + apiResult.status + apiResult.message);
            } else {
            	// 서버의 응답 가져오기

            	StringBuilder builder = new StringBuilder();
				in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
				
                String data = "";
				// readLine drops line terminators, so a two-line body "{" and "}" is stored as
				// "{}".
				while((data=in.readLine()) != null) {
				    builder.append(data);
				}
				apiResult.status = 0;
				apiResult.responseBody = builder.toString();
				log.info("Http Communication Success\nData : " + apiResult.responseBody);
            }
        } catch (IOException e) {
            // Retries recurse on the same connection object. The counter climbs to 1, 2 and then 3
            // before any finally runs, giving at most four attempts before status 91.
            if (retryCount < retryMax) {
                retryCount++;
                apiResult = connect(httpURLConnection);
            } else {
                log.error("Post Request Fail(connection process error)", e);
                apiResult.status = 91;
                apiResult.message = "IOException";
            }
        } finally {
        	retryCount = 0;
        	if (in != null) {
	        	try {
	        		in.close();
	        	} catch (IOException e) {
	        		log.error("Post Request Fail(closing buffered reader)", e);
	                apiResult.status = 92;
	                apiResult.message = "IOException";
	        	}
        	}
        }
        
        return apiResult;
	}
	
	public HttpAPICallResult executeAPICall(HttpUrlConnectionRequest httpRequest) {
        HttpUtil.checkApiDelay();

        HttpURLConnection httpURLConnection = null;
        HttpAPICallResult result = new HttpAPICallResult();
        try {
        	httpURLConnection = createHttpUrlConnection(httpRequest);
        	result = connect(httpURLConnection);
        } catch (Exception e) {
        	log.error("executeAPICall HttpsUrlConnection Create Error" + httpRequest.toString(), e);
            result.status = 92;
            result.message = "IOException";
        } finally {
        	if (httpURLConnection != null) {
        		httpURLConnection.disconnect();
        	}
        }
        return result;
	}
}
