/*
 * Performs a plain GET over HttpURLConnection: get builds the query URL with makeUrl, opens the
 * connection with the configured connect timeout and a fixed read timeout, and returns a buffered
 * response stream. The connection and stream stay in fields, so getStatusCode can read the
 * response code afterwards and close can release both. The User-Agent is fixed per instance,
 * falling back to the platform default when none is given.
 */
package jp.quatenex.common.android.notice.commons;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import jp.quatenex.common.android.notice.LineNoticeConfig;

/**
 * HttpClientに依存しないシンプルなクライアント
 *
 */
public class CustomSimpleHttpClient implements Closeable{
	private static final LogObject log = new LogObject(
			"CustomSimpleHttpClient");

    private static final String USER_AGENT = "User-Agent";

    /**
     * Read timeout in milliseconds (20 seconds), used for every request; the connect timeout comes
     * from LineNoticeConfig instead.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 20000;
    
    private String userAgent;
    
    private URL url;
    
    /**
     * Holds the connection of the most recent get; each get replaces it, so getStatusCode and
     * close act on the latest request only.
     */
    private HttpURLConnection httpURLConnection;
    
    private InputStream inputStream;
    
    private HttpRequestRetryHandler httpRequestRetryHandler = null;
    
    public CustomSimpleHttpClient(String userAgent){
        this.userAgent = userAgent;
        
        log.info("user-agent:" + userAgent);
    }
    
    protected static String makeUrl(String getUrl, List<NameValuePair> params) {
        boolean useQuestion = getUrl.indexOf('?') > 0;
        // The capacity guesses about 30 characters per parameter; exceeding it only makes the
        // builder grow.
        StringBuilder result = new StringBuilder(getUrl.length()
                + params.size() * 30);
        result.append(getUrl);
        int size = params.size();
        for (int i = 0; i < size; i++) {
            NameValuePair param = params.get(i);
            if (!useQuestion) {
                result.append('?');
                useQuestion = true;
            } else {
                result.append('&');
            }
            result.append(param.getName()).append('=')
                    .append(EscapeUtils.encodeUrl(param.getValue()));
        }
        return result.toString();
    }
    
    public InputStream get(String getUrl, List<NameValuePair> params) throws Exception{
        
        log.info("get before make url:" + getUrl);

        String realGetUrl = makeUrl(getUrl, params);
        
        log.info("get after make url:" + realGetUrl);

        url = new URL(realGetUrl);
        
        httpURLConnection = (HttpURLConnection)url.openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setConnectTimeout(LineNoticeConfig.getConnectionTimeout());
        httpURLConnection.setReadTimeout(DEFAULT_SOCKET_TIMEOUT);
        
        // An empty agent is replaced by the platform default and kept in the field, so later calls
        // reuse it.
        if(StringUtils.isEmpty(userAgent)){
            userAgent = HttpURLConnection.getDefaultRequestProperty(USER_AGENT);
        }
        
        // If there is still no agent, no User-Agent header is set explicitly.
        if(!StringUtils.isEmpty(userAgent)){
            httpURLConnection.setRequestProperty(USER_AGENT, userAgent);
        }
        
        if(LineNoticeConfig.isDebug()){
            log.info("get confirm user-agent:" + httpURLConnection.getRequestProperty(USER_AGENT));
        }
        
        // getInputStream sends the request; HttpURLConnection throws IOException here for error
        // status codes, which propagates out of get.
        inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
        
        return inputStream;
    }

    /**
     * Returns -1 when get has not opened a connection, after close, or when reading the code
     * fails.
     */
    public int getStatusCode(){
        int statusCode = -1;
        
        if(httpURLConnection != null){
            try {
                statusCode = httpURLConnection.getResponseCode();
            } catch (IOException e) {
                Log.e("error", "getStatusCode e:", e);
            }
        }
        
        log.info("get status code:" + statusCode);
        
        return statusCode;
    }
    
    /**
     * Each resource is closed in its own try, so a failing stream close still disconnects. Nulling
     * the fields makes a second close a no-op.
     */
    @Override
    public void close() throws IOException{
        
        if(inputStream != null){
            try{
                log.info("close inputstream");
                inputStream.close();
            }catch(Exception e){
                Log.e("error" , "CustomSimpleHttpClient close e:" + e);
            }finally{
                inputStream = null;
            }
            
            inputStream = null;
        }
        
        if(httpURLConnection != null){
            try{
                log.info("connection disconnect");
                httpURLConnection.disconnect();
            }catch(Exception e){
                Log.e("error" , "CustomSimpleHttpClient close e1:" + e);
            }finally{
                httpURLConnection = null;
            }
        }
    }

    public HttpRequestRetryHandler getHttpRequestRetryHandler() {
        return httpRequestRetryHandler;
    }

    public void setHttpRequestRetryHandler(
            HttpRequestRetryHandler httpRequestRetryHandler) {
        this.httpRequestRetryHandler = httpRequestRetryHandler;
    }
}
