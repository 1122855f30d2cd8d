/*
 * Posts a GCM registration id to the Echo registration URL on an AsyncTask background thread and
 * reports the outcome to a Callback on the main thread. doInBackground validates the required
 * settings, sends a form-encoded POST through EchoHttpClient with timeouts from GCMSettings, and
 * reads the reply. It returns null on a 2xx status; otherwise it returns an error message, which
 * is either the reply body or a fixed text for missing input. onPostExecute passes that message,
 * together with the id stored in mRegistrationId, to the listener.
 */
package com.alralor.sdk.gcm;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * @purpose POST the push registration id to the Echo API
 */
public class EchoRegistrationTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "EchoRegistrationTask";
	
	public interface Callback {
		void onEchoRegistrationComplete(String registrationId, String error);
	}
	
	private Context   mContext;
	private Callback  mListener;
	private String    mRegistrationId;
	private GCMSettings mSettings;
	
	@SuppressWarnings("unused")
	private EchoRegistrationTask() {
	}
	
	/**
	 * The listener must be non-null by the time the task finishes, because onPostExecute calls it
	 * without a check.
	 */
	public EchoRegistrationTask(Context context, GCMSettings settings, Callback listener) {
		mSettings    = settings;
		mListener    = listener;
		mContext     = context;
	}
	
	public void setListener(Callback listener) {
		mListener = listener;
	}
	
	public Callback getListener() {
		return mListener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String errMsg        = null;
		
		if (mSettings == null) {
			errMsg = "No C2DM settings provided!";
		} else {
			// The task must be started with at least one argument, the registration id, or this
			// index fails.
			String registrationId = params[0];
			
			String echoUrl             = mSettings.getRegistrationUrl();
			String deviceAuthToken     = mSettings.getDeviceAuthToken();
			String packageName         = mSettings.getAppIdentifier();
			String appsChannelId       = mSettings.getAppsChannelId();
			String lucieIdentifier      = mSettings.getUserLucieIdentifier();
			String deviceIdentifier    = mSettings.getDeviceIdentifier();
			int   connectTimeout       = mSettings.getConnectionTimeout();
			int   socketTimeout        = mSettings.getSocketTimeout();
			
			boolean success      = true;
			InputStream is       = null;
			int statusCode       = -1;
			HttpResponse response = null;
			
			// Each missing required value produces its own message, and no request is sent.
			// mRegistrationId then stays null, so the callback receives a null id.
			if (registrationId == null) {
				errMsg = "Registration ID can't be null!";
			} else if (echoUrl == null) {
				errMsg = "Echo URL cannot be null!";
			} else if (deviceAuthToken == null) {
				errMsg = "Device auth token cannot be null!";
			} else if (packageName == null) {
				errMsg = "Package name cannot be null!";
			} else if (appsChannelId == null) {
				errMsg = "Apps channel id cannot be null!";
			} else {
				try {
					HttpPost request = new HttpPost(echoUrl);
					// Capacity 4 fits the required fields; the list grows when the optional email
					// or omniture_id field is added.
					List<NameValuePair> requestPairs = new ArrayList<NameValuePair>(4);
					requestPairs.add(new BasicNameValuePair("device[device_authenticity_token]", deviceAuthToken));
					requestPairs.add(new BasicNameValuePair("device[token]", registrationId));
					requestPairs.add(new BasicNameValuePair("device[bundle]", packageName));
					requestPairs.add(new BasicNameValuePair("device[apps_channel_id]", appsChannelId));
					
					if (lucieIdentifier != null) {
						requestPairs.add(new BasicNameValuePair("device[email]", lucieIdentifier));
					}
					
					if (deviceIdentifier != null) {
						requestPairs.add(new BasicNameValuePair("device[omniture_id]", deviceIdentifier));
					}
					UrlEncodedFormEntity requestEntity = new UrlEncodedFormEntity(requestPairs);
					Log.d(TAG, (String.format("ECHO =====> POST %s", echoUrl)));
					request.setEntity(requestEntity);

					
					HttpParams httpParameters = new BasicHttpParams();
					// Both timeouts are passed to HttpConnectionParams, which reads them as
					// milliseconds.
					HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
					HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

					EchoHttpClient httpClient;
					try {
						httpClient = new EchoHttpClient(mContext, mSettings);
						httpClient.setParams(httpParameters);
						response = httpClient.execute(request);
						statusCode = response.getStatusLine().getStatusCode();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						success = false;
					}
					is = response.getEntity().getContent();
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
				}
				
				// Created even when the request failed, so decoding below yields an empty body
				// rather than null.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				if (success == true) {
					BufferedInputStream bis = new BufferedInputStream(is);
					try {
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
					} catch (IOException e) {
					} finally {
						try {
							bis.close();
							is.close();
						} catch (IOException e) {
							Log.e(TAG, "***Error closing input streams in EchoRegistrationTask::run");
						}
					}
				}
				
				String message = null;
				try {
					message = new String(baf.toByteArray(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Log.d(TAG, String.format("ECHO <=========== %s", message));
				
				
				// When the request failed, statusCode stays -1 and errMsg becomes the empty
				// decoded body. It is still non-null, so the callback reports an error.
				if (statusCode >= 200 && statusCode < 300){
					// all is good ;)
				}
				else {
					errMsg = message == null ? "null" : message;
				}

				// Set after any attempt that passed validation, so a failed post still reports the
				// id alongside its error.
				mRegistrationId = registrationId;
			}
		}
		
		return errMsg;
	}
	
	@Override
	protected void onPostExecute(String errMsg) {
		// AsyncTask runs this on the main thread with the value doInBackground returned.
		mListener.onEchoRegistrationComplete(mRegistrationId, errMsg);
	}
}
