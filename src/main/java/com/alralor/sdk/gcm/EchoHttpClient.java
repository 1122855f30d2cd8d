/*
 * Builds an HTTPS client that trusts the certificates in a BKS keystore stored as a raw resource.
 * The resource id and password come from GCMSettings. A missing resource id or a failed load makes
 * the constructor throw Resources.NotFoundException. A loaded keystore is handed to the inherited
 * loadCustomCertificates.
 */
package com.alralor.sdk.gcm;

import android.content.Context;
import android.content.res.Resources;

import com.alralor.sdk.net.ssl.HttpsClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

public class EchoHttpClient extends HttpsClient {
	private static final String TAG = "EchoHttpClient";
	
	GCMSettings mSettings;
	Context mContext = null;
	
	public EchoHttpClient(Context context, GCMSettings settings) throws Resources.NotFoundException {
		mContext = context;
		mSettings = settings;

		/**
		 *  Get the certificate info from the settings...
		 */

		int keystoreResourceId = mSettings.getSSLKeystoreResId();
		// The password must be non-null, because it is converted with toCharArray before loading.
		String keystorePass = mSettings.getSSLKeystorePassword();

		// A zero id means no keystore was configured, and the constructor fails before opening
		// anything.
		if (keystoreResourceId == 0){
			throw new Resources.NotFoundException();
		}

		KeyStore trusted = null;
		try {
			trusted = KeyStore.getInstance("BKS");
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}


		// Custom certificates are loaded only when the BKS keystore type is available. A failed
		// load is reported as a Resources.NotFoundException.
		if (trusted != null){
			InputStream in = context.getResources().openRawResource(keystoreResourceId);

			try {
				trusted.load(in, keystorePass.toCharArray());
			} catch (Exception e) {
				e.printStackTrace();
				throw new Resources.NotFoundException("Unable to load SSL keystore: " + e);
			} finally {
				try {
					// The stream is closed whether or not loading succeeded.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			loadCustomCertificates(trusted);
		}
	}
}
