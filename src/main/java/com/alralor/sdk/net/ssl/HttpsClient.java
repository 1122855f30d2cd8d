package com.alralor.sdk.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A DefaultHttpClient whose https connections (port 443) can be made to trust the certificates of
 * a given keystore.
 */
public class HttpsClient extends DefaultHttpClient {

    public HttpsClient() {
        super();
    }

    /**
     * Registers an https scheme that trusts the certificates in trusted. A failure to build the
     * socket factory is only logged, and the default https scheme stays.
     */
    public void loadCustomCertificates(KeyStore trusted) {
        try {
            org.apache.http.conn.ssl.SSLSocketFactory socketFactory = new org.apache.http.conn.ssl.SSLSocketFactory(trusted);
            getConnectionManager().getSchemeRegistry().register(new Scheme("https", socketFactory, 443));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
