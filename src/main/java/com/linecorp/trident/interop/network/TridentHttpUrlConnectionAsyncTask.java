/*
 * Runs one prepared HttpURLConnection request in the background and reports the outcome to native
 * code, identified by a context handle and a request id. doInBackground optionally uploads the
 * body, then reads the status, message and headers. In streaming mode it sends the headers and
 * then each body chunk through separate native callbacks. Otherwise it buffers the whole body. It
 * closes the streams, disconnects, and finishes with one nativeCall that carries whatever it
 * gathered.
 */
package com.linecorp.trident.interop.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class TridentHttpUrlConnectionAsyncTask 
	extends AsyncTask< Void, Void, Void > {
	private static final String TAG = "TridentHttpUrlConnectionAsyncTask";
	private static final int BUF_SIZE = 4096;
	
	/**
	 * A cached pool adds threads on demand, so requests started through it run in parallel instead
	 * of queueing on AsyncTask's default serial executor.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	
	// context to call native callback function
	private long m_ctx = 0;
	// request parameters
	private HttpURLConnection m_connection = null;
	private byte[] m_data = null;
	private int m_requestId = -1;
	// request option
	private boolean m_isChunkedUpload = false;
	// get stream response or not
	private boolean m_isStreamResponse = false;
	
	public TridentHttpUrlConnectionAsyncTask( long ctx , HttpURLConnection connection , byte[] data , int requestId,
			boolean isChunkedUpload,  boolean isStreamResponse ) {
		super();
		m_ctx = ctx;
		m_connection = connection;
		m_data = data;
		m_requestId = requestId;
		m_isChunkedUpload = isChunkedUpload;
		m_isStreamResponse = isStreamResponse;
	}
	// run on the shared cached thread pool
	private void executeOnExecutorPrivate(){
		executeOnExecutor( FULL_TASK_EXECUTOR, new Void[0] );
	}
	@SuppressLint("LongLogTag")
	@Override
	protected Void doInBackground(Void... params) {
		
		InputStream in = null;
		OutputStream out = null;
		ByteArrayOutputStream bytestream = null; 
		
		// Stays -1 when the connection is null or getResponseCode throws; native then receives -1
		// with null headers, message and body.
		long responseCode = -1;
		String responseMessage = null;
		String rawHeaders = null;
		
		byte[] retbuffer = null;
										
		// upload if need
		if(m_connection  != null)
		{
			try {
				// send data if need
				if( m_data != null ){
					// Output and chunking options must be set before getOutputStream connects.
					// Chunked mode sends the body in 4096-byte chunks without a precomputed
					// Content-Length.
					m_connection.setDoOutput(true);
					
					// using chunked upload
					if( m_isChunkedUpload ){
						m_connection.setChunkedStreamingMode(BUF_SIZE);
					}
							
					out = m_connection.getOutputStream();
					out.write(m_data);
					out.flush();
				}
				// read the response
				responseCode = m_connection.getResponseCode();
				responseMessage = m_connection.getResponseMessage();
				rawHeaders = HttpURLConnectionUtils.getResponseHeaders( m_connection );
				
				// first call native's response handler if streaming 
				if( m_isStreamResponse
						&& rawHeaders != null && rawHeaders.length() > 0){
					// Gives native the status and headers before any body chunk arrives. It is
					// skipped when the header string is null or empty.
					nativeResponseCall( m_ctx, m_requestId, responseCode, rawHeaders);
				}
				
				try {
					in = m_connection.getInputStream();
					// Only a gzip or deflate encoding, in any letter case, gets wrapped in a
					// decompressing stream. On IOException, for example an error status, the error
					// stream is read raw instead.
					String content_encoding = m_connection.getContentEncoding();
					
	                //content_encoding could be null
					if (content_encoding != null) {
						//gzip
						if (content_encoding.equalsIgnoreCase("gzip")) {
							in = new GZIPInputStream(m_connection.getInputStream());   
	                    }
	                    //deflate
	                    else if (content_encoding.equalsIgnoreCase("deflate")) {
	                    	in = new InflaterInputStream(m_connection.getInputStream());   
	                    }
	                }
				} catch (IOException ignored) {
					in = m_connection.getErrorStream(); 
				}
				// In both modes this one buffer is reused for every read. Only the first
				// bytesReceived bytes of each read are new, and a read may return fewer than 4096.
				byte[] buffer = new byte[BUF_SIZE];
				
				// callback to native when response as streaming chunk 
				if(m_isStreamResponse) {
					int bytesReceived = 0;
					boolean EOF = false;
					
					while(EOF == false) {
						bytesReceived = in.read(buffer, 0, BUF_SIZE);
						
						if ( bytesReceived == -1 ) {
							EOF = true;
						} else {
							// process response
							nativeStreamCall( m_ctx, m_requestId, buffer, bytesReceived);
						}
					}
				} else {
					// read full response
					try{
						bytestream = new ByteArrayOutputStream();
						int bytesReceived = 0;
						boolean EOF = false;
		                while(EOF == false) {
		                	bytesReceived = in.read(buffer, 0, BUF_SIZE);
		                	if ( bytesReceived == -1 ) {
		                		EOF = true;                    
		                	} else {                         
		                		bytestream.write(buffer, 0, bytesReceived);                    
		                	}
		                }
		                // Holds the whole decoded body. In streaming mode retbuffer stays null, so
		                // the final nativeCall carries no body.
		                retbuffer = bytestream.toByteArray();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace(); 
			} catch ( Exception e){
				e.printStackTrace();
			} 
			finally {
				// close writing stream
				if ( out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// close reading stream, which also ends a gzip or deflate inflater
				if ( in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// close bytestream if not streaming download
				if( m_isStreamResponse == false 
						&& bytestream != null ){
					try {
						bytestream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}	
				}
				
				// close connection
				m_connection.disconnect();
			}
		}
		
		// call native's response handler
		nativeCall(m_ctx, m_requestId, responseCode, rawHeaders, responseMessage, retbuffer );
		
		return null;
	}
	
	/**
	 * Final callback of every request. ctx and requestId let native code match it to its request,
	 * together with any earlier nativeResponseCall and nativeStreamCall calls.
	 */
	private static native void nativeCall( long ctx, int requestId, long responseCode, 
			String rawHeaders, String responseMessage, byte[] retbuffer);
	private static native void nativeResponseCall( long ctx, int requestId, long responseCode, 
			String rawHeaders);
	private static native void nativeStreamCall( long ctx, int requestId, byte[] retbuffer, int bytesReceived);
}
