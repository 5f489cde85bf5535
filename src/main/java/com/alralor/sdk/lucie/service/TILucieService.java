/*
 * Sends a form-encoded POST to the service's customer endpoint and turns a successful reply into
 * an AuthToken. The private constructor builds one HTTP client with a 30-second connect timeout, a
 * retry handler that pauses before retrying, and a cookie store. getInstance hands out one lazily
 * created instance, so every call goes through that client. createLucieCustomer validates the
 * configuration, encodes each field with encodeParam, and either maps the HTTP status to a
 * LucieException code or passes the body stream to the caller's DataAdapter. It closes whatever
 * streams and entity it opened in finally.
 */
package com.alralor.sdk.lucie.service;

import android.util.Log;

import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.model.NewLucieCustomer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * This class makes RESTful calls to Lucie service. TILucieService class is implemented as singleton class to maintain state (cookies) between service calls.
 */
public class TILucieService {
    private static final String LOG_TAG = TILucieService.class.getSimpleName();
    /**
     * Null until the first getInstance call, then returned by every later call.
     */
    private static TILucieService sharedInstance = null;
    /**
     * Both are set once in the constructor, and the cookie store is attached to the client, so
     * cookies received on one request are sent on later ones.
     */
    private DefaultHttpClient httpClient = null;
    private BasicCookieStore cookieStore = null;

    private TILucieService() {
        HttpParams httpParameters = new BasicHttpParams();
        // The value is in milliseconds, so this allows 30 seconds to open a connection; no read
        // timeout is set here.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        httpClient = new DefaultHttpClient(httpParameters);
        
        // set the custom retry handler that pauses before each retry
        DefaultHttpRequestRetryHandler retryHandler = new CustomHttpRequestRetryHandler();
        httpClient.setHttpRequestRetryHandler(retryHandler);

        cookieStore = new BasicCookieStore();
        httpClient.setCookieStore(cookieStore);
    }

    public static TILucieService getInstance() {
        if (sharedInstance == null)
            sharedInstance = new TILucieService();
        return sharedInstance;
    }

    // ================================================
    // Lucie customers related methods start
    // ================================================
    /**
     * Used to create a Lucie customer and return its authentication token.
     * 
     * @param configuration
     *            Configuration object containing app settings
     * @param adapter
     *            Data adapter used to parse JSON response and create objects as per your need.
     * @return Authentication token.
     * @throws LucieException
     */
    public AuthToken createLucieCustomer(LucieConfiguration configuration, DataAdapter adapter) throws LucieException {
        // The customer is read before any check below, so it must not be null.
        final NewLucieCustomer customer = configuration.getNewCustomer();
        // Each pair is "key=" plus the encoded value, and a null value becomes an empty string, so
        // a missing last name gives "lname=".
        final String firstName = "fname=" + encodeParam(customer.getFirstName());
        final String lastName = "lname=" + encodeParam(customer.getLastName());
        final String email = "email=" + encodeParam(customer.getEmail());
        final String password = "password=" + encodeParam(configuration.getPassword());
        final String origin = "origin=" + encodeParam(customer.getOrigin());
        final String sharedsecret = "sharedsecret=" + encodeParam(configuration.getLucieCreateKey());
        final String app_type = "appType=" + encodeParam(customer.getAppType());
        final String magCode = "magcode=" + encodeParam(configuration.getMagCode());
        final String appId = "appId=" + encodeParam(configuration.getAppID());
        final String subscriptionType = "subscriptiontype=" + encodeParam(customer.getSubscriptionType());
        final String isSendWelcomeEmail = "sendwelcomeemailflag=" + encodeParam(customer.getSendWelcomeEmailFlag());
        final String receiptNumber = "receiptnumber=" + encodeParam(customer.getOrderId());
        final String returnAuthToken = "returnAuthToken=Y";
        final String returnCustInfo = "returnCustInfo=Y";
        final String accountLocation = "acctlocation=" + encodeParam(customer.getAccountLocation());

        InputStream inStream = null;
        BufferedInputStream bufInStream = null;
        HttpEntity resEntity = null;
        AuthToken authToken;

        String baseUrl = configuration.getBaseUrl();
        // Blank means null, empty or only whitespace; both this check and the magCode check use
        // -100, so the code alone does not tell which one failed.
        if (baseUrl == null || "".equals(baseUrl.trim()))
            throw new LucieException(-100, "baseUrl not set in Configuration Object");
        if (configuration.getMagCode() == null || "".equals(configuration.getMagCode().trim()))
            throw new LucieException(-100, "magCode not set in Configuration Object");
        // The email is trimmed but the password is only compared with the empty string, so a
        // password made of spaces passes.
        if (customer.getEmail() == null || "".equals(customer.getEmail().trim()) || configuration.getPassword() == null || "".equals(configuration.getPassword()))
            throw new LucieException(-111, "Valid Email and password not provided");
        if (customer.getEmail() == null || "".equals(customer.getEmail().trim()) || configuration.getPassword() == null || "".equals(configuration.getPassword()))
            throw new LucieException(-111, "Valid Email and password not provided");

        // Create URI and the form body
        String url = String.format("%s/webservices/customers", baseUrl);
        // Fifteen pairs are joined by '&' in the order of the format string, not their declaration
        // order; because every value is URL-encoded, a '&' inside a value arrives as %26 and
        // cannot split a pair.
        String body = String.format("%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s&%s", firstName, lastName,
                origin, sharedsecret, email, magCode, password, subscriptionType, isSendWelcomeEmail, appId, app_type, returnAuthToken,
                receiptNumber, returnCustInfo, accountLocation);
        // the body carries the password and shared secret, so only the endpoint is logged
        Log.d("createLucieCustomer:url", String.format("%s/webservices/customers", baseUrl));

        HttpPost httpPost = new HttpPost(url);
        try {
            httpPost.setHeader("Accept-Encoding", "gzip,deflate");
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.setHeader("Connection", "Keep-Alive");
            httpPost.setHeader("Accept", "application/json");
            // After URL encoding the body holds only ASCII characters, so the default charset of
            // StringEntity leaves it unchanged.
            httpPost.setEntity(new StringEntity(body));

            // Make request
            HttpResponse response = httpClient.execute(httpPost);
            // Only 200 and 201 succeed; 404 maps to -112 and 500 to -115, and any other status
            // becomes the code itself, so a 403 reply throws code 403.
            switch (response.getStatusLine().getStatusCode()) {
            case 200:
            case 201:
                resEntity = response.getEntity();
                // A success reply without an entity is reported as -114, the same code used for
                // I/O failures.
                if (resEntity == null) {
                    throw new LucieException(-114, "Network Response Data empty");
                }
                inStream = response.getEntity().getContent();
                bufInStream = new BufferedInputStream(inStream, 1024); // TODO: check is this buffer big enough for incoming data
                // The adapter's result is cast to AuthToken; any other type raises
                // ClassCastException, which the generic catch turns into -110.
                authToken = (AuthToken) adapter.adapt(bufInStream);
                break;
            case 404:
                throw new LucieException(-112, "Invalid request");
            case 500:
                throw new LucieException(-115, response.getStatusLine().getReasonPhrase());
            default:
                throw new LucieException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }
        } catch (DataAdapterException e) {
            // Exceptions that already carry a code are rethrown unchanged; without these two
            // clauses the final catch would rewrap them, so a 404 would surface as -110.
            throw e;
        } catch (LucieException e) {
            throw e;

        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so this clause must come before the
            // IOException one to keep code -110.
            throw new LucieException(-110, e);
        } catch (IOException e) {
            // Other I/O failures, such as a connect timeout or a broken read, become -114.
            throw new LucieException(-114, e);
        } catch (Exception e) {
            throw new LucieException(-110, e);
        } finally {
            // Close failures are swallowed so they cannot replace the result or the exception
            // already in flight.
            if (inStream != null)
                try {
                    inStream.close();
                } catch (IOException e) {
                    // ignore exception
                }
            if (bufInStream != null)
                try {
                    bufInStream.close();
                } catch (IOException e) {
                    // ignore exception
                }

            if (resEntity != null)
                try {
                    // consumeContent finishes reading the entity so the shared client can reuse
                    // the keep-alive connection.
                    resEntity.consumeContent();
                } catch (Exception e) {
                    // nothing can be done
                }
        }
        // Only the 200/201 branch reaches here and every other path throws, so authToken is always
        // assigned.
        return authToken;
    }

    private static String encodeParam(Object value) {
        try {
            return value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new LucieException(-110, e);
        }
    }

    // ================================================
    // Lucie customers related methods end
    // ================================================

    protected class CustomHttpRequestRetryHandler extends DefaultHttpRequestRetryHandler {

        /**
         * The base handler allows two retries, so a request is tried at most three times.
         */
        public CustomHttpRequestRetryHandler() {
            super(2, false); // retry twice, but only while the request has not been sent
        }

        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            boolean retry;

            // The base class decides whether to retry; this override only adds the pause and the
            // log lines.
            retry = super.retryRequest(exception, executionCount, context);
            if (!retry) {
                Log.e("HTTP retry-handler", "max retries reached");
            } else {
                try {
                    // This blocks the calling thread for one second per retry; an interrupt is
                    // ignored and the retry still goes ahead.
                    Thread.sleep(1000); // pause for some time before retrying
                } catch (InterruptedException e) {
                    // ignore exception
                }
                Log.e("HTTP retry-handler", "Retrying request...");
            }

            return retry;
        }

    }
}
