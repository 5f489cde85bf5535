/*
 * Robolectric tests run the Lucie customer task, its JSON adapter and the Community profile and
 * bookmark tasks against a JDK HttpServer bound to a free loopback port. Each test fills mAnswers
 * with a status and body for each route. The handler records every request's method and route in
 * mReceived, and the last query and body in mSent, so the tests can check both what was sent and
 * how each answer was read. An empty answer closes the exchange without any response, which
 * imitates a dropped connection. Helpers reduce a task run to a failure code or a short string, so
 * each case fits in one assertion.
 */
package com.alralor.sdk.lucie.service;

import com.alralor.appbuilder.android.services.tasks.LucieNewCustomerTask;
import com.alralor.sdk.commons.concurrent.Task;
import com.alralor.sdk.community.CommunityRequest;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.community.model.CommunityResourceImpl;
import com.alralor.sdk.community.task.FindOrCreateProfileTask;
import com.alralor.sdk.community.task.SetBookmarkTask;
import com.alralor.sdk.lucie.adapters.DataAdapterBase;
import com.alralor.sdk.lucie.adapters.NewCustomerJsonAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.model.NewLucieCustomer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules under the preferences submit: TILucieService's checks, NewCustomerJsonAdapter, and how
 * the Community tasks read answers and errors. A local server gives answers the stand-in never gives.
 */
@RunWith(RobolectricTestRunner.class)
public class LucieRulesTest {
    /**
     * The first %s is the token text and the second is inserted as it stands, so callers pass a
     * quoted string, or null, for communityId.
     */
    private static final String TOKEN = "{\"auth_token\":{\"token\":\"%s\",\"communityId\":%s,"
            + "\"defaultPassword\":false,\"passwordExpired\":false,\"subscriptionType\":\"FREE\"}}";

    /**
     * Created before each test on a new port and stopped after it.
     */
    private HttpServer mServer;
    private String mBase;
    /** Route -> "status body" to answer. */
    private final Map<String, String> mAnswers = new HashMap<String, String>();
    /**
     * The method and route of every request, in order, so tests can show which calls were sent and
     * which were not.
     */
    private final List<String> mReceived = new ArrayList<String>();
    /** The last request's query and body. */
    private String mSent;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into mBase once the server
        // starts.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // The path loses its leading slash so that it matches the keys of mAnswers.
            String route = exchange.getRequestURI().getPath().substring(1);
            mReceived.add(exchange.getRequestMethod() + " " + route);
            // A missing raw query prints as null, which is why the expected form text starts with
            // "null ".
            mSent = exchange.getRequestURI().getRawQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String answer = mAnswers.get(route);
            if (answer.isEmpty()) {
                exchange.close(); // the connection drops before the answer
                return;
            }
            // An answer is a three-digit status, one space, then the body: "201 {...}" sends
            // status 201 with the text from index 4 onward.
            byte[] body = answer.substring(4).getBytes("UTF-8");
            exchange.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    /**
     * Defaults to a complete, valid customer, so each failing case changes only one value.
     */
    private static LucieNewCustomerTask newCustomer(String baseUrl) {
        return newCustomer(baseUrl, "ESF", "pw", "fan@festival.example");
    }

    private static LucieNewCustomerTask newCustomer(String baseUrl, String magCode, String password, String email) {
        LucieConfiguration config = new LucieConfiguration(baseUrl, "app", magCode, null, "secret");
        config.setPassword(password);
        config.setNewCustomer(new NewLucieCustomer("fan", null, email));
        return new LucieNewCustomerTask(config);
    }

    /** The code of the failure the task reports: the LucieException's, or the task's own. */
    private static int failure(LucieNewCustomerTask task) {
        // Every failing run must return null; the code comes from the LucieException held as the
        // error's object, or from the error itself when it holds none.
        assertNull(task.runSynchronous());
        Object cause = task.getError().getObject();
        return cause == null ? task.getError().getCode() : ((LucieException) cause).code;
    }

    private static int adapterFailure(String json) {
        try {
            // adapt must throw for these inputs; returning normally falls through to the
            // AssertionError.
            new NewCustomerJsonAdapter().adapt(new ByteArrayInputStream(json.getBytes()));
        } catch (DataAdapterException e) {
            return e.code;
        }
        throw new AssertionError("no DataAdapterException for " + json);
    }

    @Test
    public void lucieServicePostsAFormWithItsRequiredValuesAndNeedsAnAnswerWithAToken() throws Exception {
        // A 201 status counts as success, and communityId is given here as a quoted string.
        mAnswers.put("lucie/webservices/customers", "201 " + String.format(TOKEN, "tok1", "\"c0mmunity1d\""));
        AuthToken token = newCustomer(mBase + "/lucie").runSynchronous();
        assertEquals("tok1 c0mmunity1d", token.getToken() + " " + token.getCommunityId());
        // The form goes in the body, with a value that is not set left empty.
        assertTrue(mSent, mSent.startsWith("null fname=fan&lname=&origin=&sharedsecret=secret&email=fan%40festival.example&magcode=ESF&password=pw&"));
        // A missing magcode gives -100, and a missing password or a blank email gives -111, all
        // before anything is sent, as the single POST in mReceived then confirms.
        assertEquals(-100, failure(newCustomer(mBase + "/lucie", null, "pw", "fan@festival.example")));
        assertEquals(-111, failure(newCustomer(mBase + "/lucie", "ESF", null, "fan@festival.example")));
        assertEquals(-111, failure(newCustomer(mBase + "/lucie", "ESF", "pw", " ")));
        assertEquals("[POST lucie/webservices/customers]", mReceived.toString());
        // A create that was sent is not sent again when the connection drops.
        mAnswers.put("lucie/webservices/customers", "");
        // A dropped connection reports -114 and only one more POST is recorded, so the create is
        // not retried.
        assertEquals(-114, failure(newCustomer(mBase + "/lucie")));
        assertEquals(2, mReceived.size());

        // A null configuration fails with code 0 and no LucieException behind it.
        assertEquals(0, failure(new LucieNewCustomerTask(null)));
        // A blank base URL is rejected with the same -100 as a missing magcode.
        assertEquals(-100, failure(newCustomer(" ")));
        // Opening and then closing a socket leaves a port with nothing listening, so the
        // connection is refused and reported as -114.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(-114, failure(newCustomer("http://127.0.0.1:" + closed.getLocalPort() + "/lucie")));
        // Last: httpclient 4.5 keeps a refused answer's connection, so the next call on this service would fail (-110).
        mAnswers.put("lucie/webservices/customers", "404 {}");
        // A 404 status gives -112 even though the body is valid JSON.
        assertEquals(-112, failure(newCustomer(mBase + "/lucie")));
    }

    @Test
    public void newCustomerJsonAdapterNeedsATokenAndTheFlags() {
        String noCommunity = String.format(TOKEN, "tok1", "null");
        // A JSON null communityId is accepted and read as null, not as the text "null".
        assertNull(new NewCustomerJsonAdapter().adapt(new ByteArrayInputStream(noCommunity.getBytes())).getCommunityId());
        // A blank token, a token object without the flags, and a body that is not JSON all fail
        // with -205.
        assertEquals(-205, adapterFailure(String.format(TOKEN, "  ", "\"c1\"")));
        assertEquals(-205, adapterFailure("{\"auth_token\":{\"token\":\"tok1\"}}"));
        assertEquals(-205, adapterFailure("<html>down</html>"));

        // A character cut by a 4096-byte read stays whole, and a read that fails after the answer fails the adapter.
        String text = "a".repeat(4095) + "\u00e9";
        assertEquals(text, new DataAdapterBase().adapt(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        // The valid JSON is fully delivered before the second stream throws, so adapt must fail on
        // the read error with -114 instead of parsing what it already has.
        InputStream dropped = new SequenceInputStream(new ByteArrayInputStream(noCommunity.getBytes()), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        });
        try {
            new NewCustomerJsonAdapter().adapt(dropped);
            fail();
        } catch (LucieException e) {
            assertEquals(-114, e.code);
        }
    }

    /** The found or created profile's first name and the task's error code. */
    private String findOrCreate(String session, String create) {
        // Both routes are set on each call; the create answer is used only when the session answer
        // leads to a create.
        mAnswers.put("session", session);
        mAnswers.put("profiles/create", create);
        FindOrCreateProfileTask task = new FindOrCreateProfileTask(new CommunityRequest(mBase, "app", "tok"), "fan", "fan@x.example");
        CommunityProfile profile = task.runSynchronous();
        // Joins the first name and the error code, for example "Signed null" for a found profile
        // and no error.
        return (profile == null ? null : profile.getFirstName()) + " " + (task.getError() == null ? null : task.getError().getCode());
    }

    @Test
    public void findOrCreateProfileCreatesOnlyWhenTheSessionIsRefusedWith401() {
        String profile = "200 {\"profile\":{\"id\":\"7\",\"first_name\":\"Signed\"}}";
        assertEquals("Signed null", findOrCreate(profile, null));
        // A 500 session answer fails with that status and creates nothing.
        assertEquals("null 500", findOrCreate("500 oops", profile));
        // Only 401 leads to the create POST; a 200 body that holds an errors entry still fails,
        // with the entry's leading number, 422, as its code.
        assertEquals("null 422", findOrCreate("401 {}", "200 {\"errors\":[\"422 name has already been taken\"]}"));

        // Three session lookups and a single create show that the create followed only the 401.
        assertEquals("[GET session, GET session, GET session, POST profiles/create]", mReceived.toString());
    }

    @Test
    public void bookmarkSucceedsOnlyOnAnAnswerWithoutErrors() {
        CommunityResourceImpl resource = new CommunityResourceImpl();
        resource.setContentId("essencefest-mom-club");
        // answer -> result and error code
        String[][] cases = {
                {"200 {\"resource\":{\"id\":\"3\",\"content_id\":\"essencefest-mom-club\"}}", "true null"},
                {"200 {\"errors\":[\"409 already bookmarked\"]}", "false 409"},
                {"201 {\"errors\":[]}", "false -1"},
                {"503 busy", "false 503"},
        };
        for (String[] c : cases) {
            // Each case runs a new task on the same route: "409 already bookmarked" gives 409, an
            // empty errors list fails with -1, and a 503 status is reported as 503.
            mAnswers.put("profile/bookmarks", c[0]);
            SetBookmarkTask task = new SetBookmarkTask(new CommunityRequest(mBase, "app", "tok"), resource, true, "essencefest");
            Boolean result = task.runSynchronous();
            Task.Error error = task.getError();
            // The answer text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], result + " " + (error == null ? null : error.getCode()));
        }
    }
}
