package com.alralor.sdk.commons.net.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import com.alralor.sdk.gcm.R;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SchemeSocketFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpsClientTest {

    @Test
    public void echoTrustStoreReplacesTheHttpsScheme() throws Exception {
        // Same ids and password as TIGCMHelper (fixed in com.alralor.sdk.gcm.R, pinned by public.xml).
        Context context = RuntimeEnvironment.getApplication();
        KeyStore trustStore = KeyStore.getInstance("BKS");
        InputStream is = context.getResources().openRawResource(R.raw.echocerts3);
        trustStore.load(is, context.getString(R.string.gcm_keystore_password).toCharArray());
        is.close();
        assertEquals(1, trustStore.size());
        X509Certificate cert = (X509Certificate) trustStore.getCertificate(trustStore.aliases().nextElement());
        assertEquals("CN=127.0.0.1", cert.getSubjectX500Principal().getName());

        HttpsClient client = new HttpsClient();
        SchemeRegistry registry = client.getConnectionManager().getSchemeRegistry();
        SchemeSocketFactory defaultFactory = registry.getScheme("https").getSchemeSocketFactory();
        client.loadCustomCertificates(trustStore);
        assertNotSame(defaultFactory, registry.getScheme("https").getSchemeSocketFactory());
        assertEquals(443, registry.getScheme("https").getDefaultPort());

        // Plain http is untouched.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            HttpResponse response = client.execute(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            assertEquals(204, response.getStatusLine().getStatusCode());
        } finally {
            server.stop(0);
        }
    }
}
