/*
 * Checks that OkHttpStack, used as Volley's HTTP stack, carries a request's method, headers, body
 * and content type to a MockWebServer, returns the status, headers and body, and reports a timeout
 * as an error. Each call to send builds a request and adds it to the one started queue. It then
 * polls the main looper until the response or error lands in a one-element array, and the queue
 * and server are stopped after the test.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.android.volley.*;
import com.android.volley.toolbox.*;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpStackTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * NoCache keeps Volley from answering from a cache, so every request reaches BasicNetwork and
     * the OkHttp stack.
     */
    private final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new OkHttpStack()));
    { queue.start(); } // once: a restart interrupts threads

    private Object send(String body, int timeoutMs) throws Exception {
        // Both the error listener and deliverResponse write here, so the result is a
        // NetworkResponse, a VolleyError, or null if nothing arrived.
        Object[] result = {null};
        // A null body picks GET; any other body picks POST.
        Request<?> request = new Request<NetworkResponse>(body == null ? Request.Method.GET : Request.Method.POST, server.url("/p").toString(), e -> result[0] = e) {
            // A null cache entry is enough here because NoCache stores nothing; the raw
            // NetworkResponse is passed through unchanged.
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse r) { return Response.success(r, null); }
            protected void deliverResponse(NetworkResponse r) { result[0] = r; }
            public Map<String, String> getHeaders() { return Map.of("X-Req", "r"); }
            public byte[] getBody() { return body == null ? null : body.getBytes(); }
            public String getBodyContentType() { return "text/csv"; }
        };
        // Zero retries make a single timeout of timeoutMs fail the request at once.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        request.setCacheEntry(new Cache.Entry());
        request.getCacheEntry().etag = "v1"; // sent as If-None-Match
        queue.add(request);
        // At most 500 rounds of 10 ms, about 5 seconds; idling the main looper lets Volley's
        // delivery run under Robolectric.
        for (int n = 0; result[0] == null && n < 500; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @After public void stop() throws Exception {
        queue.stop();
        server.shutdown();
    }

    @Test
    public void sendsGetAndPostAndDeliversTheResponses() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).addHeader("X-Res", "s").setBody("hi"));
        server.enqueue(new MockResponse().setBody("ok"));
        NetworkResponse get = (NetworkResponse) send(null, 5000);
        assertEquals("201 s hi", get.statusCode + " " + get.headers.get("X-Res") + " " + new String(get.data));
        RecordedRequest r = server.takeRequest();
        assertEquals("GET r v1", r.getMethod() + " " + r.getHeader("X-Req") + " " + r.getHeader("If-None-Match"));
        assertEquals("ok", new String(((NetworkResponse) send("a,b", 5000)).data));
        r = server.takeRequest();
        assertEquals("POST r text/csv a,b", r.getMethod() + " " + r.getHeader("X-Req") + " " + r.getHeader("Content-Type") + " " + r.getBody().readUtf8());

        // The 2 second header delay outlasts the 300 ms timeout, so the error listener fires
        // first.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(2, TimeUnit.SECONDS));
        assertTrue(send(null, 300) instanceof VolleyError); // not the late response
    }
}
