package com.alralor.sdk.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * An Apache SSLSocketFactory that trusts the platform's default trust store and keeps the default
 * hostname verification.
 */
public class SSLSocketFactory extends org.apache.http.conn.ssl.SSLSocketFactory {

    private SSLSocketFactory() throws GeneralSecurityException {
        // A null trust store makes the TLS context use the default trust managers.
        super((KeyStore) null);
    }

    public static SSLSocketFactory getSocketFactory() {
        try {
            return new SSLSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
