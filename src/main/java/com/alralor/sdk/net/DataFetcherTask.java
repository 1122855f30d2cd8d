/*
 * Downloads the whole body of a url with an HTTP GET and returns it as bytes, running as a Task.
 * Failures are recorded with setError instead of being thrown: request errors, read or close
 * errors, and any non-2xx status, whose body becomes the error message. A byte array is returned
 * even when an error was set, empty when nothing was read.
 */
package com.alralor.sdk.net;

import android.util.Log;

import com.alralor.sdk.concurrent.Task;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class DataFetcherTask extends Task<byte[]> {

	private String mUrl;

	/**
	 * Connection and read timeouts in milliseconds, applied by getHttpClient.
	 */
	private int mConnectionTimeout = 10000;

	private int mSocketTimeout = 20000;
	
	private static String TAG = "DataFetcherTask";

	public DataFetcherTask() {
		super();
	}

	public DataFetcherTask(String url) {
		this();
		mUrl = url;
	}

	@Override
	protected Task.Error validatePreRunState() {
		// A null url fails validation; returning null lets the task run.
		if (mUrl == null) {
			return new Task.Error(0, "Url cannot be null");
		}
		return null;
	}

	@Override
	public byte[] run() throws Exception {
		InputStream inputStream = null;
		int httpStatusCode = 0;
		if (!isCancelled()) {
			try {
				HttpGet request = new HttpGet(mUrl);
				HttpClient httpClient = getHttpClient();
				HttpResponse response = httpClient.execute(request);
				httpStatusCode = response.getStatusLine().getStatusCode();
				inputStream = response.getEntity().getContent();
			} catch (Exception e) {
				setError(new Error(e));
			}
		}
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		// The body is read only when the request succeeded, the task is not cancelled and there is
		// a stream.
		if (getError() == null && !isCancelled() && inputStream != null) {
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			int current;
			Error readError = null;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} catch (IOException e) {
				readError = new Error(e);
			} finally {
				try {
					bis.close();
					inputStream.close();
				} catch (IOException e) {
					readError = new Error(e);
				}
			}
			if (readError != null) {
				setError(readError);
			}

		} else if (inputStream != null) {
			// The stream is still closed when it is not read.
			try {
				inputStream.close();
			} catch (IOException e) {
				// Nothing was read, so a close failure is not reported.
			}
		}
		
		
		// For a non-2xx status the body read so far becomes the message, e.g. 404 gives Error(404,
		// body); a task cancelled before the request keeps status 0 and gets Error(0, "").
		if (getError() == null && !isCodeOk(httpStatusCode)) {
			String responseBody = null;
			try {
				responseBody = new String(baf.toByteArray(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				setError(new Error(e));
			}
			if (getError() == null) {
				setError(new Error(httpStatusCode, responseBody));
			}
		}
		Log.d(TAG, "returning byte array " + baf);
		return baf.toByteArray();
	}

	/**
	 * True only for 200 through 299, so 204 passes while 301 or 0 fail.
	 */
	public static boolean isCodeOk(int statusCode) {
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * A new client is built on each call; subclasses may override it.
	 */
	protected HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, mSocketTimeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		httpClient.setParams(httpParameters);
		return httpClient;
	}

}
