/*
 * Runs one HTTP or HTTPS request off the main thread and hands the response body or the failure to
 * a callback. doInBackground calls downloadUrl, which builds the URL and sets the timeouts, method
 * and headers. It sends parameters as a query string for GET or as a JSON body for POST, maps the
 * status code to an exception, and reads the body through readStream. The outcome is wrapped in a
 * Result and reaches onPostExecute, which calls onResult or onError on the callback.
 */
package com.linecorp.pion.promotion.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.linecorp.pion.promotion.data.NetworkTaskInfo;
import com.linecorp.pion.promotion.exception.NetworkConnectionException;
import com.linecorp.pion.promotion.exception.ResourceNotFoundException;
import com.linecorp.pion.promotion.exception.ServerResponseErrorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkTask extends AsyncTask<NetworkTaskInfo, Void, NetworkTask.Result> {

    /**
     * May be null; onPostExecute then drops the outcome.
     */
    private NetworkCallback<String> mCallback;
    private String TAG = "NARO_NetworkTask";


    public NetworkTask(NetworkCallback<String> callback) {
        this.mCallback = callback;
    }

    /**
     * Builds "?" plus the encoded parameters; for example {"q":"a b"} becomes "?q=a%20b", and an
     * empty map gives "". Entry order follows the map's iteration order.
     */
    public static String getQueryString(Map<String, String> requestParams){
        Uri.Builder builder = new Uri.Builder();

        for(Entry<String, String> entry: requestParams.entrySet()){
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : "?" + query;
    }

    @Override
    protected NetworkTask.Result doInBackground(NetworkTaskInfo... params) {
        // Stays null in three cases: the task is cancelled, the varargs do not hold exactly one
        // NetworkTaskInfo, or downloadUrl returns null. onPostExecute then calls neither callback
        // method.
        NetworkTask.Result result = null;
        if (!isCancelled() && params != null && params.length == 1) {
            NetworkTaskInfo naroLinkInfo = params[0];
            try {
                String resultString = downloadUrl(naroLinkInfo);
                if (resultString != null) {
                    result = new NetworkTask.Result(resultString);
                }
            } catch (Exception e) {
                // Every exception is caught here, including a ClassCastException from the HTTPS
                // cast, so failures reach onError as a Result instead of escaping the worker
                // thread.
                result = new NetworkTask.Result(e);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(NetworkTask.Result result) {
        if (result != null && mCallback != null) {
            if (result.exception != null) {
                mCallback.onError(result.exception);
            } else {
                mCallback.onResult(result.response);
            }
        }
    }

    /**
     * Returns the decoded body for a 200 response, or null if getInputStream gave null; every
     * other status code ends in one of the declared exceptions.
     */
    private String downloadUrl(NetworkTaskInfo linkInfo)
            throws IOException, ResourceNotFoundException, ServerResponseErrorException, NetworkConnectionException, NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException {
        String result = null;
        InputStream stream = null;
        HttpURLConnection connection = null;

        String url = linkInfo.getUrl();
        try {

            // Parameters go into the URL only for GET; POST sends them as JSON further down, and
            // any other method sends none.
            if(linkInfo.getRequestParams() != null &&
                    linkInfo.getMethod() == NetworkTaskInfo.Method.GET){
                url = url + getQueryString(linkInfo.getRequestParams());
            }

            URL url_obj = new URL(url);

            Log.d(TAG, "url: " + url);

            if(linkInfo.isSsl()){
                // The cast succeeds only when the URL's scheme is https, so an isSsl flag on an
                // http URL fails at this point.
                connection = (HttpsURLConnection) url_obj.openConnection();
            } else {
                connection = (HttpURLConnection) url_obj.openConnection();
            }

            connection.setReadTimeout(linkInfo.getReadTimeout());
            connection.setConnectTimeout(linkInfo.getConnectionTimeout());
            // valueOf gives the method's string form, such as "POST".
            connection.setRequestMethod(String.valueOf(linkInfo.getMethod()));

            if(linkInfo.getHeaders() != null){
                for(Entry<String, String> entry: linkInfo.getHeaders().entrySet()){
                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            connection.setDoInput(true);
            connection.setUseCaches(false);

            if(linkInfo.getRequestParams() != null &&
                    linkInfo.getMethod() == NetworkTaskInfo.Method.POST){
                // Output must be enabled before getOutputStream is called; requesting the stream
                // opens the connection, so the later connect() has no further effect.
                connection.setDoOutput(true);
                writeJsonBody(connection.getOutputStream(), linkInfo.getRequestParams());
            }

            connection.connect();
            int rspStatusCode = connection.getResponseCode();

            // Must come before the range check, since 404 also lies within 400..599.
            if (rspStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new ResourceNotFoundException();
            }
            // Example: 503 gives ServerResponseErrorException, while 200 passes this check and the
            // next one.
            if (rspStatusCode >= 400 && rspStatusCode < 600) {
                throw new ServerResponseErrorException("HTTP error code: " + rspStatusCode + "\trmessage: " + connection.getResponseMessage() + " :::" + connection.getResponseMessage());
            }
            // Any remaining non-200 code, such as 204 or 304, is reported as
            // NetworkConnectionException.
            if (rspStatusCode != HttpURLConnection.HTTP_OK) {
                throw new NetworkConnectionException();
            }
            // Held only so the finally block can close it; readStream takes its own reference from
            // the connection.
            stream = connection.getInputStream();
            if (stream != null) {
                result = readStream(connection);
            }
        } finally {
            // Runs on both the success path and the exception path, so the stream and the
            // connection are released either way.
            if (stream != null) {
                stream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private void writeQueryString(OutputStream ops, Map<String, String> requestParams) throws IOException {
        Uri.Builder builder = new Uri.Builder();
        for(Entry<String, String> entry: requestParams.entrySet()){
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        ops.write(builder.build().getEncodedQuery().getBytes("UTF-8"));
        ops.close();
    }

    private void writeJsonBody(OutputStream ops, Map<String, String> requestParams) throws IOException {
        JSONObject jObject = new JSONObject(requestParams);

        ops.write(jObject.toString().getBytes("UTF-8"));
        ops.close();
    }


    private String readStream(URLConnection urlConnection) throws IOException {
        InputStream is = urlConnection.getInputStream();

        String contentEncoding = urlConnection.getContentEncoding();
        if(contentEncoding != null){
            // Chooses a decompressing wrapper from the Content-Encoding header; any other value
            // keeps the raw stream.
            if(contentEncoding.equalsIgnoreCase("gzip")){
                is = new GZIPInputStream(urlConnection.getInputStream());
            } else if(contentEncoding.equalsIgnoreCase("deflate")){
                is = new InflaterInputStream(urlConnection.getInputStream());
            }
        }

        byte[] bytes = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream ();
        int readResult;
        // Copies the body in 1024-byte chunks until read returns -1 at the end of the stream.
        while ((readResult = is.read (bytes, 0, 1024)) != -1) {
            os.write(bytes, 0, readResult);
        }

        byte[] data = os.toByteArray();
        os.close();

        // Decodes the bytes with the platform's default charset.
        String str = new String(data);
        return str;
    }

    /**
     * Exactly one of the two fields is set, depending on which constructor ran; onPostExecute
     * tests exception first.
     */
    public class Result {
        String response;
        Exception exception;

        public Result(String resultString) {
            response = resultString;
        }

        public Result(Exception e) {
            exception = e;
        }
    }
}
