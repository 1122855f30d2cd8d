/*
 * Sends one prepared HTTP request and returns the response body as bytes, recording any failure as
 * a Task.Error that callers read through getError after execute returns. execute builds a fresh
 * client, reads the body fully, decodes it as UTF-8, and for a non-2xx status turns the body into
 * an error, taking the code and message from a JSON object when the body is one. The error stays
 * in mError, which is shared by execute and the accessors.
 */
package com.alralor.sdk.disqus;

import com.alralor.sdk.concurrent.Task;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @desc Assist in the execution of HttpRequests
 *
 */

public class RequestHelper {
	
	/**
	 * The request to send, fixed at construction; mResponse and mError are filled in by execute.
	 */
	private HttpRequestBase mRequest;
	private HttpResponse mResponse;
	private Task.Error mError;
	
	public RequestHelper(HttpRequestBase request){
		mRequest = request;
	}
	
	public byte[] execute(){
		int statusCode = -1;
		try {
			// A failure here leaves mResponse null and statusCode at -1, and the later reading is
			// skipped.
			mResponse = this.getHttpClient().execute(mRequest);
			statusCode = mResponse.getStatusLine().getStatusCode();
		} catch (IOException e) {
			setError(new Task.Error(e));
		}
		
		if (getError() == null && mResponse != null){
			// Read the response
			InputStream is = null;
			ByteArrayBuffer baf = null;
			try {
				is = mResponse.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(is);
				
				int current = 0;
				// Initial capacity only; the buffer grows as bytes are appended one at a time.
				baf = new ByteArrayBuffer(50);
				
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				
				bis.close();
				bis = null;
				
				is.close();
				is = null;
			}
			catch (IOException e) {
				e.printStackTrace();
				setError(new Task.Error(e));
			}
			finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (getError() == null && baf != null){
				byte[] result = baf.toByteArray();
				try {
					String responseString = new String(result, "UTF-8");
					
					// Any status outside 200 to 299 is an error. For example, a 404 whose body is
					// {"code":2,"response":"Invalid"} gives Task.Error(2, "Invalid").
					if (statusCode < 200 || statusCode >= 300){		
						int status = statusCode;
						String message = responseString;
						JSONTokener tokenizer = new JSONTokener(responseString);
						JSONObject json;
						try {
							// The cast fails when the body's top-level value is not an object,
							// such as an array or a plain string, and that case falls back to the
							// HTTP status.
							json = (JSONObject) tokenizer.nextValue();
							if (json.has("code")){
								status = json.getInt("code");
							}
							
							if (json.has("response")){
								message = json.getString("response");
							}
						} catch (ClassCastException e) {
							// Fall back to the HTTP status and raw body
							status = statusCode;
							message = responseString;
						} catch (JSONException e) {
							// Fall back to the HTTP status and raw body
							status = statusCode;
							message = responseString;
						}
						
						setError(new Task.Error(status, message));
						// The body is still returned on an error status, so callers must check
						// getError and not only test for null.
						return result;
					}
					else {
						return result;
					}
				} catch (UnsupportedEncodingException e) {
					setError(new Task.Error(e));
					return result;
				}
				
			}
		}

		// Reached only when sending or reading failed, and the error has already been recorded.
		return null;
	}
	
	public HttpClient getHttpClient(){
		// A new client is created with empty default parameters on each call, so no connection is
		// reused between calls.
		HttpParams params = new BasicHttpParams();
		return new DefaultHttpClient(params);
	}


	public Task.Error getError() {
		return mError;
	}

	public void setError(Task.Error error) {
		mError = error;
	}
}
