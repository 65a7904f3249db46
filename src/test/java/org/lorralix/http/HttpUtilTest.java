/*
 * Checks HttpUtil against a local HttpServer that echoes each request's method, query and form
 * body with a running hit counter, or answers an error errno on /err. Every response callback is
 * recorded, in arrival order, into a list that await polls, and each answer must arrive on the
 * main looper. The tests cover GET and POST, a server error, a network failure and the cache flag,
 * where a stored copy is delivered before the network answer.
 */
package org.lorralix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import android.os.Looper;

import com.melmerel.android.AppLaunch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private HttpServer server;
    private String base;
    /**
     * Counts every non-error request the server answers in a test, so a cached answer can be told
     * apart from a fresh one by its hit number.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Each entry holds json, what, msg and isCache in that order, and the tests read them by
     * index.
     */
    private final List<Object[]> answers = new ArrayList<Object[]>();

    private final JSONResponse recorder = new JSONResponse() {
        @Override
        public void onResponse(JSONObject json, int what, String msg, boolean isCache) {
            // Fails the test unless the callback runs on the main looper.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            answers.add(new Object[] { json, what, msg, isCache });
        }
    };

    @Before
    public void setUp() throws Exception {
        RT.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the method, the query or form body and a hit counter; /err answers a server errno.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String body = new String(readAll(ex), "UTF-8");
                String query = ex.getRequestURI().getRawQuery();
                String answer;
                if (ex.getRequestURI().getPath().equals("/err")) {
                    // The /err answer carries errno 501 and an empty data object, and does not
                    // count a hit.
                    answer = "{\"errno\":501,\"errstr\":\"gone\",\"data\":{}}";
                } else {
                    // The query and body are spliced into the JSON as they are, so the requests
                    // here carry no quotes or backslashes.
                    answer = "{\"errno\":0,\"errstr\":\"\",\"data\":{\"method\":\"" + ex.getRequestMethod()
                            + "\",\"query\":\"" + query + "\",\"body\":\"" + body + "\",\"hit\":" + hits.incrementAndGet() + "}}";
                }
                byte[] out = answer.getBytes("UTF-8");
                // The content length is the byte count of the UTF-8 answer.
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] readAll(HttpExchange ex) throws java.io.IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = ex.getRequestBody().read(buf)) > 0) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    /**
     * Polls for up to 10000 ms and then requires the exact count, so an extra callback also fails
     * the test.
     */
    private void await(int count) throws Exception {
        AppLaunch.runUntil(() -> answers.size() >= count, 10000);
        assertEquals(count, answers.size());
    }

    /**
     * The callback's json is the envelope's data object, since method and hit are read from it
     * directly.
     */
    private JSONObject data(int i) {
        return (JSONObject) answers.get(i)[0];
    }

    @Test
    public void getAndPostDeliverTheEnvelopeOnTheMainThread() throws Exception {
        HttpUtil.get(base + "list?pf=android", new HttpParam().put("page", 2), recorder);
        await(1);
        assertEquals(0, answers.get(0)[1]);
        assertEquals("GET", data(0).optString("method"));
        // The params are appended after the query already in the URL, joined with &.
        assertEquals("pf=android&page=2", data(0).optString("query"));

        HttpUtil.post(base + "create", new HttpParam().put("title", "a b"), recorder);
        await(2);
        assertEquals("POST", data(1).optString("method"));
        assertEquals("title=a+b", data(1).optString("body"));

        HttpUtil.get(base + "err", new HttpParam(), recorder);
        await(3);
        assertEquals(501, answers.get(2)[1]);
        assertEquals("gone", answers.get(2)[2]);
        // For a server error, what carries the errno, msg carries errstr, and json is the empty
        // data object.
        assertEquals(0, data(2).length());
    }

    @Test
    public void networkFailureGivesMinusTwo() throws Exception {
        // With the server stopped, the connection fails, giving what -2 and isCache false.
        server.stop(0);
        HttpUtil.get(base + "list", new HttpParam(), recorder);
        await(1);
        assertEquals(-2, answers.get(0)[1]);
        assertEquals(false, answers.get(0)[3]);
    }

    @Test
    public void cachedCopyComesFirstThenTheNetwork() throws Exception {
        HttpParam p = new HttpParam().put("page", 0);
        // Without the 4th flag only the network answers, and a cacheable answer is stored.
        HttpUtil.get(base + "feeds", p, recorder, false, true);
        await(1);
        assertEquals(false, answers.get(0)[3]);
        // With it, the stored copy comes first, then the network.
        HttpUtil.get(base + "feeds", p, recorder, true, true);
        // Answer 1 is the stored copy of the first request (hit 1), and answer 2 is the fresh
        // response (hit 2).
        await(3);
        assertEquals(true, answers.get(1)[3]);
        assertEquals(1, data(1).optInt("hit"));
        assertEquals(false, answers.get(2)[3]);
        assertEquals(2, data(2).optInt("hit"));
        // Other params are another cache entry: nothing cached for them yet.
        HttpUtil.get(base + "feeds", new HttpParam().put("page", 1), recorder, true, true);
        await(4);
        assertEquals(false, answers.get(3)[3]);
    }
}
