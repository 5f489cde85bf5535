package com.alralor.appbuilder.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.net.HttpURLConnection;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Android's HttpURLConnection takes a request body for a POST without setDoOutput(true); the
 * JVM's refuses it ("cannot write to a URLConnection if doOutput=false"). The Adobe Mobile SDK
 * posts its analytics hits that way, so the connections it opens get doOutput set here, as the
 * device's connection behaves. Everything else is the SDK's own code.
 */
@Implements(className = "com.adobe.mobile.RequestHandler", isInAndroidSdk = false)
public class PlatformHttp {

    @Implementation
    protected static HttpURLConnection requestConnect(String url) {
        HttpURLConnection connection = reflector(RequestHandlerReflector.class).requestConnect(url);
        if (connection != null) {
            connection.setDoOutput(true);
        }
        return connection;
    }

    @ForType(className = "com.adobe.mobile.RequestHandler")
    interface RequestHandlerReflector {
        @Static
        @Direct
        HttpURLConnection requestConnect(String url);
    }
}
