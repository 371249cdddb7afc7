/*
 * Checks OkHttp3 resource capture against a MockWebServer on the loopback address. Each client is
 * built by CaptureOkHttp3Service.injectInterceptor, a request is run through get, and the resource
 * events are read back with Sdk.events. The tests cover the fields of a successful call, the
 * injected traceparent header, failure reporting, and calls made while the service is off. They
 * also cover requests that are ignored or already traced, header and body filtering by a detail
 * provider, callbacks on the app's own interceptor, and an app event listener. tearDown uninstalls
 * capture before shutting the server, because the service switches are static.
 */
package com.tordenix.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordenix.rum.android.sdk.capture.okhttp.CaptureOkHttp3Service;
import com.tordenix.rum.android.sdk.capture.okhttp.OkhttpResourceInterceptor;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.resource.ResourceDetailProvider;
import com.tordenix.rum.android.sdk.resource.ResourceUrlHandler;
import com.tordenix.rum.android.sdk.resource.UrlTakeAndType;
import com.tordenix.rum.android.sdk.session.SessionManager;
import com.tordenix.rum.android.sdk.trace.TraceContext;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpCaptureTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and the tests read it back through
        // server.getPort and server.url.
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws IOException {
        Sdk.stop();
        server.shutdown();
    }

    /**
     * Reads the whole body and closes the response, so the call has finished before a test reads
     * the reported events.
     */
    private String get(OkHttpClient client, Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private Request.Builder request() {
        // The query string is part of every request URL, so the url assertion also proves the
        // query is kept in resource.url.
        return new Request.Builder().url(server.url("/items?id=1"));
    }

    @Test
    public void capturedCallReportsOneResourceEventAndCarriesTraceparent() throws Exception {
        Sdk.start("okhttp3");
        server.enqueue(new MockResponse().setBody("hello").setHeader("Content-Type", "text/plain"));
        OkHttpClient client = CaptureOkHttp3Service.injectInterceptor(new OkHttpClient.Builder());

        assertEquals("hello", get(client, request().build()));

        List<JSONObject> events = Sdk.events("resource");
        assertEquals(1, events.size());
        JSONObject event = events.get(0);
        assertEquals(server.url("/items?id=1").toString(), event.getString("resource.url"));
        assertEquals("GET", event.getString("resource.method"));
        assertEquals(200, event.getInt("resource.status_code"));
        assertEquals("text/plain", event.getString("resource.content_type"));
        // 5 is the length of the "hello" body.
        assertEquals(5, event.getLong("resource.size"));
        assertEquals("OkHttp3", event.getString("resource.request_type"));
        assertEquals(server.getHostName(), event.getString("resource.host"));
        assertEquals(server.getPort(), event.getInt("resource.port"));
        assertEquals(SessionManager.sessionId, event.getString("session.id"));
        assertTrue(event.getLong("resource.fetch_start_time") > 0);
        // The timestamps must not go backwards: fetch start, then request start, then response
        // start to end, then call end.
        assertTrue(event.getLong("resource.request_start_time") >= event.getLong("resource.fetch_start_time"));
        assertTrue(event.getLong("resource.response_end_time") >= event.getLong("resource.response_start_time"));
        assertTrue(event.getLong("resource.call_end_time") >= event.getLong("resource.response_end_time"));
        // 32 and 16 are the hex lengths of a W3C trace id and span id. The traceparent header
        // checked below must be built from exactly these values, with version 00 and flag 01.
        assertEquals(32, event.getString("trace_id").length());
        assertEquals(16, event.getString("span_id").length());

        RecordedRequest recorded = server.takeRequest();
        assertEquals("00-" + event.getString("trace_id") + "-" + event.getString("span_id") + "-01",
                recorded.getHeader("traceparent"));
    }

    @Test
    public void reportsNothingWhileTheServiceIsOff() throws Exception {
        // With only custom_log configured, injectInterceptor adds no interceptor at all.
        Sdk.start("custom_log");
        OkHttpClient plain = CaptureOkHttp3Service.injectInterceptor(new OkHttpClient.Builder());
        assertTrue(plain.interceptors().isEmpty());

        Sdk.start("okhttp3");
        // This client gets its interceptor while okhttp3 capture is on, but Sdk.stop runs before
        // it is used. The interceptor must therefore check the switch on each call and neither
        // report nor add a header.
        OkHttpClient captured = CaptureOkHttp3Service.injectInterceptor(new OkHttpClient.Builder());
        Sdk.stop();
        // One response per call; the plain client's request is taken from the server first.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        get(plain, request().build());
        get(captured, request().build());

        assertTrue(Sdk.events("resource").isEmpty());
        assertNull(server.takeRequest().getHeader("traceparent"));
        assertNull(server.takeRequest().getHeader("traceparent"));
    }

    @Test
    public void failedCallReportsItsErrorAndStillThrows() throws Exception {
        Sdk.start("okhttp3");
        OkHttpClient client = CaptureOkHttp3Service.injectInterceptor(new OkHttpClient.Builder());
        Request request = request().build();
        // Shutting the server down makes the connection fail, so execute throws an IOException.
        server.shutdown();

        try {
            get(client, request);
            fail("the call should fail");
        } catch (IOException expected) {
            // The failure is still reported, with status code 0 and the exception's message and
            // class name, and the same exception still reaches the caller.
            JSONObject event = Sdk.events("resource").get(0);
            assertEquals(expected.getMessage(), event.getString("resource.error_message"));
            assertTrue(event.getString("resource.error_stack").contains(expected.getClass().getName()));
            assertEquals(0, event.getInt("resource.status_code"));
            assertTrue(event.getLong("resource.call_end_time") > 0);
        }
    }

    @Test
    public void alreadyTracedOrIgnoredRequestsKeepTheirHeaders() throws Exception {
        Sdk.start("okhttp3");
        // Marks every URL as one not to take. getShouldTakeUrlAndType throws, so the test fails if
        // the interceptor asks about an ignored URL.
        ResourceUrlHandler ignoreAll = new ResourceUrlHandler() {
            @Override
            public boolean isUnTakeUrl(String url) {
                return true;
            }

            @Override
            public UrlTakeAndType getShouldTakeUrlAndType(String url) {
                throw new IllegalStateException("not asked for an ignored URL");
            }

            @Override
            public boolean hasCustomTraceHeaders(Map<String, List<String>> headers, TraceContext context) {
                return false;
            }
        };
        OkhttpResourceInterceptor appsOwn = new OkhttpResourceInterceptor(null, ignoreAll);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(appsOwn)
                .addInterceptor(chain -> chain.proceed(chain.request()));
        OkHttpClient ignoring = CaptureOkHttp3Service.injectInterceptor(builder);
        // Injection puts one interceptor ahead of the app's own OkhttpResourceInterceptor, which
        // moves from index 0 to 1. The app's handler, which ignores every URL, then keeps the
        // request free of a traceparent header.
        assertSame(appsOwn, ignoring.interceptors().get(1));
        server.enqueue(new MockResponse());
        get(ignoring, request().build());
        assertNull(server.takeRequest().getHeader("traceparent"));

        OkHttpClient client = CaptureOkHttp3Service.injectInterceptor(new OkHttpClient.Builder());
        // A traceparent the app set itself must stay the only value of that header, neither
        // replaced nor sent twice.
        String own = "00-0af7651916cd43dd8448eb211c80319c-b7ad6b7169203331-01";
        server.enqueue(new MockResponse());
        get(client, request().header("traceparent", own).build());
        assertEquals(List.of(own), server.takeRequest().getHeaders().values("traceparent"));
    }

    @Test
    public void detailProviderDecidesWhichHeadersAndBodiesAreKept() throws Exception {
        RumOptions options = Sdk.options("okhttp3");
        options.resourceDetailProvider = new ResourceDetailProvider() {
            @Override
            public boolean shouldKeepHeader(String name) {
                // The kept keys come out lower case ("x-keep-in", "x-keep-out"), so names reach
                // the provider in lower case and this prefix matches X-Keep-In and X-Keep-Out but
                // not X-Drop or X-Other.
                return name.startsWith("x-keep");
            }

            @Override
            public boolean shouldKeepBody(String url) {
                return true;
            }
        };
        Sdk.start(options);
        OkHttpClient client = CaptureOkHttp3Service.injectInterceptor(new OkHttpClient.Builder());
        server.enqueue(new MockResponse().setBody("answer").setHeader("X-Keep-Out", "1").setHeader("X-Other", "2"));
        Request post = request().header("X-Keep-In", "a").header("X-Drop", "b")
                .post(RequestBody.create("question", MediaType.get("text/plain"))).build();

        assertEquals("answer", get(client, post));

        JSONObject event = Sdk.events("resource").get(0);
        assertEquals("question", event.getString("resource.request_body"));
        assertEquals("answer", event.getString("resource.response_body"));
        assertEquals("{\"x-keep-in\":[\"a\"]}", event.getJSONObject("resource.request_headers").toString());
        assertEquals("{\"x-keep-out\":[\"1\"]}", event.getJSONObject("resource.response_headers").toString());

        // A provider that throws must not break the call. The body is still returned and the event
        // is still reported, just without bodies or headers.
        options.resourceDetailProvider = new ResourceDetailProvider() {
            @Override
            public boolean shouldKeepHeader(String name) {
                throw new IllegalStateException("provider failed");
            }

            @Override
            public boolean shouldKeepBody(String url) {
                throw new IllegalStateException("provider failed");
            }
        };
        server.enqueue(new MockResponse().setBody("answer"));
        assertEquals("answer", get(client, post));
        JSONObject kept = Sdk.events("resource").get(1);
        assertTrue(kept.isNull("resource.request_body") && kept.isNull("resource.response_body")
                && kept.isNull("resource.request_headers") && kept.isNull("resource.response_headers"));
    }

    @Test
    public void callbacksOnTheAppsInterceptorSeeTheCallAndFillTheProperty() throws Exception {
        Sdk.start("okhttp3");
        List<String> heard = new ArrayList<>();
        // Callbacks on the app's own interceptor. What they put in the property map is reported
        // under resource.property. onRequestError must not run for a 201 response, which is why
        // heard holds only two entries.
        OkhttpResourceInterceptor.ResourceCallbacks callbacks = new OkhttpResourceInterceptor.ResourceCallbacks() {
            @Override
            public void onRequest(Request request, ConcurrentHashMap<String, Object> property) {
                heard.add(request.method());
                property.put("user", "u1");
            }

            @Override
            public void onResponse(Response response, ConcurrentHashMap<String, Object> property) {
                heard.add(String.valueOf(response.code()));
                property.put("code", response.code());
            }

            @Override
            public void onRequestError(Exception e, ConcurrentHashMap<String, Object> property) {
                heard.add("error");
            }
        };
        OkHttpClient client = CaptureOkHttp3Service.injectInterceptor(new OkHttpClient.Builder()
                .addInterceptor(new OkhttpResourceInterceptor(callbacks, null)));
        server.enqueue(new MockResponse().setResponseCode(201));
        get(client, request().build());

        assertEquals(List.of("GET", "201"), heard);
        JSONObject property = Sdk.events("resource").get(0).getJSONObject("resource.property");
        assertEquals("u1", property.getString("user"));
        assertEquals(201, property.getInt("code"));
    }

    @Test
    public void theAppsOwnEventListenerStillHearsTheCall() throws Exception {
        Sdk.start("okhttp3");
        List<String> heard = new ArrayList<>();
        EventListener appListener = new EventListener() {
            @Override
            public void callStart(Call call) {
                heard.add("start");
                // Throwing from the app's callStart must not stop the call or the capture. The
                // listener still hears callEnd and one resource event is still reported.
                throw new IllegalStateException("listener failed");
            }

            @Override
            public void callEnd(Call call) {
                heard.add("end");
            }
        };
        OkHttpClient client = CaptureOkHttp3Service.injectInterceptor(
                new OkHttpClient.Builder().eventListener(appListener));
        // Injecting again on a builder from an already captured client keeps the same event
        // listener factory, so the listener is not wrapped a second time.
        assertSame(client.eventListenerFactory(),
                CaptureOkHttp3Service.addResourceInterceptor(client.newBuilder()).eventListenerFactory());
        server.enqueue(new MockResponse());
        get(client, request().build());

        assertEquals(List.of("start", "end"), heard);
        assertEquals(1, Sdk.events("resource").size());
    }
}
