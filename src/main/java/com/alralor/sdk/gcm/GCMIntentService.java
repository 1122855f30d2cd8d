/*
 * A GCM intent service that registers the device with GCM, optionally forwards the registration id
 * to Echo through EchoRegistrationTask, and keeps the id in GCMSettings. Clients bind to get a
 * GCMBinder, set a Listener on it, and call register, unregister or updateEchoWithLucieId. GCM
 * callbacks arrive in the on… methods and are relayed to that listener on the main thread through
 * mHandler. mSettings is loaded in onCreate, while mHandler and mBinder exist only after onBind,
 * so callbacks arriving before a bind are logged or dropped.
 */
package com.alralor.sdk.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService implements EchoRegistrationTask.Callback {

	public static final String MESSAGE_EXTRA_KEY = "message";
	public static final String ACCOUNT_EXTRA_KEY = "account_name";
	
	public static final String REGISTRATION_ID_KEY = "registration_id";
	public static final int MESSAGE_TYPE_ID = 828342;
	
	public static final String INTENT_ONMESSAGE      = "com.alralor.sdk.gcm.intent.message";
	public static final String INTENT_ONERROR         = "com.alralor.sdk.gcm.intent.error";
	public static final String INTENT_ONREGISTERED    = "com.alralor.sdk.gcm.intent.registered";
	public static final String INTENT_ONUNREGISTERED  = "com.alralor.sdk.gcm.intent.unregistered";
	
	public static final String CALLBACK_REGISTERED   = "registered";
	public static final String CALLBACK_UNREGISTERED = "unregistered";
	public static final String CALLBACK_MESSAGE_RECEIVED = "message_received";
	public static final String CALLBACK_REGISTRATION_ERROR = "registration_error";

	public static final String EXTRA_REG_ID = "registration_id";
	public static final String EXTRA_ERROR = "error_id";
	public static final String EXTRA_MESSAGE = "message";
	
	public interface Listener {
		void onGCMRegistration();
		void onGCMUnregistration();
		void onGCMError(String message);
		void onGCMMessage(String message, Bundle extras);
	}
	
	/**
	 * As an inner class, the binder reads the service's mSettings and calls its private methods.
	 * One binder and its listener are shared by every bind.
	 */
	public class GCMBinder extends Binder {
		private GCMIntentService.Listener mListener;
		
		public GCMIntentService.Listener getListener() {
			return mListener;
		}
		
		public void setListener(GCMIntentService.Listener listener) {
			mListener = listener;
		}
		
		public GCMSettings getSettings() {
			return mSettings;
		}
		
		public void register() {
			GCMIntentService.this.register();
		}
		
		public void unregister() {
			GCMIntentService.this.unregister();
		}

		public void updateEchoWithLucieId(String lucieId) {
			GCMIntentService.this.updateRegistrationWithLucieIdentifier(lucieId);
		}
	}
	
	private GCMSettings        mSettings;
	private Handler mHandler;
	private GCMBinder mBinder;
	
	public GCMIntentService(String senderID) {
		super(senderID);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Loaded before any GCM callback or binder call reads it.
		mSettings = GCMSettings.getDefaults(this);
	}
	
	private void register() {
		try {
			// Make sure device supports push notifications
			GCMRegistrar.checkDevice(this);
		} catch (Exception e) {
			Log.e(TAG, "Register error:" + e);
			return;
		}
		
		// Check existing registration status
		String regId = GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar returns an empty string when no id is stored. An already registered device
		// starts no new registration here, so no onRegistered callback follows.
		if (regId.equals("")) {
			String sender = mSettings.getSender();

			Log.d("GCMIntentService", (String.format("GCM: ~~~~~~ REGISTERING: %s", sender)));

			// Start the registration process with Google
			GCMRegistrar.register(this, sender);
		} else {
			Log.v(TAG, "GCM: Already registered");
		}
	}
	
	private void unregister() {
		GCMRegistrar.unregister(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Bound to the main looper so listener calls run on the UI thread. A new handler is made
		// on each bind, set before mBinder so a non-null binder implies a handler.
		mHandler = new Handler(GCMIntentService.this.getMainLooper());
		
		if (mBinder == null) {
			mBinder = new GCMBinder();
		}
		
		return mBinder;
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
        Log.d("GCMReceiver", String.format("GCM~~~~~~ON MESSAGE~~~~~ %s", intent));

		String message = intent.getStringExtra(MESSAGE_EXTRA_KEY);
		final Bundle otherFields = intent.getExtras();
		
		// The message extra is delivered separately, so it is removed from the bundle passed as
		// the other fields.
		otherFields.remove(MESSAGE_EXTRA_KEY);
		
		if (mBinder == null) {
			Log.w(TAG, "onMessage() message: " + message + " mBinder is null");
		} else if (mHandler == null) {
			Log.w(TAG, "onMessage() message: " + message + " mHandler is null");
		} else if (mBinder.getListener() != null) {
			// Decoded before posting. For example, "Hello%20there+you" becomes "Hello there you".
			final String fMessage = decode(message);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBinder.getListener().onGCMMessage(fMessage, otherFields);
				}
			});
		}
	}
	
	@Override
    protected void onError(Context context, String errMessage) {
		Log.d(TAG, "GCM: ~~~~~~~got onError");
		final String fErrMessage = errMessage;
		
        if (mBinder == null) {
			Log.w(TAG, "onError errMessage: " + fErrMessage + " mBinder is null");
        } else if (mBinder.getListener() != null) {
            // No handler check is needed here, because mBinder exists only after onBind assigned
            // mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
					mBinder.getListener().onGCMError(fErrMessage);
                }
            });
        }
    }
	
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(TAG, "GCM ~~~~~~~~ got onRegistered");
		
		if (regId != null) {
			// Forwarding to Echo requires Echo to be enabled and both the sender and the
			// registration URL to be non-empty. In that case the id is stored only later, in
			// onEchoRegistrationComplete.
			boolean shouldSendToEcho = mSettings.isEchoEnabled(this) && !TextUtils.isEmpty(mSettings.getSender()) && !TextUtils.isEmpty(mSettings.getRegistrationUrl());
			if (shouldSendToEcho) {
                Log.d(TAG, "GCM ~~~~~~~ registering with echo...");
				registerWithEcho(regId);
			} else {
				mSettings.setRegistrationId(this, regId);

				// The listener is read once here, so the posted runnable uses the listener present
				// now even if it is replaced before the runnable runs.
				final Listener listener = mBinder == null ? null : mBinder.getListener();
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGCMRegistration();
                        }
                    });
                }
			}
		}
	}
	
	@Override
    protected void onUnregistered(Context context, String regId) {
		Log.d(TAG, "GCM~~~~~~~~~ got onUnRegistered");
        // The stored id is cleared whether or not a bound listener exists.
        mSettings.setRegistrationId(this, null);
        if (mBinder == null) {
            Log.w(TAG, "onUnregistered  mBinder is null");
        } else if (mBinder.getListener() != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
					mBinder.getListener().onGCMUnregistration();
                }
            });
        }
    }
	
	public GCMSettings getSettings() {
		return mSettings;
	}
	
	public void setSettings(GCMSettings settings) {
		mSettings = settings;
	}
	
	// private methods
	private void registerWithEcho(String registrationId) {
		// The service itself receives the task's completion callback.
		EchoRegistrationTask task = new EchoRegistrationTask(this, mSettings, this);
		task.execute(registrationId);
	}
	
	/**
	 * The identifier is stored first because EchoRegistrationTask reads it from settings. A null
	 * identifier clears the setting without re-sending, and nothing is sent before an id has been
	 * stored.
	 */
	public void updateRegistrationWithLucieIdentifier(String lucieId) {
		String registrationId = mSettings.getRegistrationId(this);
		mSettings.setUserLucieIdentifier(lucieId);
		
		if (lucieId != null && registrationId != null) {
			registerWithEcho(registrationId);
		}
	}
	
	@Override
	public void onEchoRegistrationComplete(String registrationId, String errMsg) {
		Log.d(TAG, "Echo registration complete");
		
		// A null errMsg means the Echo post returned a 2xx status.
		boolean isError = errMsg != null;
				
		if (!isError) {
			// The id is stored only on success. The listener below is sent onGCMRegistration in
			// both cases, and the error itself is only logged.
			mSettings.setRegistrationId(this, registrationId);
			Log.d(TAG, "set registration complete: " + (registrationId == null? "(null)" : registrationId));
		} else {
			Log.e(TAG, "Echo registration error: " + errMsg);
		}
		
		final Listener listener = mBinder == null ? null : mBinder.getListener();
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onGCMRegistration();
				}
			});
		}
	}
	
	/**
	 * Returns the URL-decoded UTF-8 form of str, or str unchanged when it is null or the encoding
	 * is unsupported.
	 */
	private String decode(String str) {
		String ret = null;
		
		if (str != null) {
			try {
				ret = URLDecoder.decode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "unable to decode GCM message");
			}
		}
		
		if (ret == null) {
			ret = str;
		}
		
		return ret;
	}
}
