package com.alralor.sdk.commons.net.ssl;

import android.util.Log;

import java.security.KeyStore;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * DefaultHttpClient whose "https" scheme can be made to trust the certificates of a given trust
 * store. Plain "http" keeps the default scheme.
 */
public class HttpsClient extends DefaultHttpClient {
    private static final String TAG = HttpsClient.class.getSimpleName();

    public HttpsClient() {
        super();
    }

    /**
     * Registers an SSL socket factory backed by trustStore for "https" on port 443. Failures are
     * logged and leave the default "https" scheme in place.
     */
    protected void loadCustomCertificates(KeyStore trustStore) {
        try {
            SSLSocketFactory socketFactory = new SSLSocketFactory(trustStore);
            getConnectionManager().getSchemeRegistry().register(new Scheme("https", socketFactory, 443));
        } catch (Exception e) {
            Log.e(TAG, "Unable to load custom certificates: " + e.getMessage());
        }
    }
}
