/*
 * Per-call state lives in two concurrent maps keyed by resource id. createTraceContext stores a
 * new TraceContext and report stores the call's params. record builds one event from both maps and
 * the timing bean it is given. record removes nothing, so the caller must call remove once a call
 * is done, or both maps keep every id.
 */
package com.tordenix.rum.android.sdk.resource;

import com.tordenix.rum.android.sdk.event.EventReporter;
import com.tordenix.rum.android.sdk.session.SessionManager;
import com.tordenix.rum.android.sdk.trace.TraceContext;
import com.tordenix.rum.android.sdk.util.TimeUtils;
import com.tordenix.rum.core.model.network.NetStatusBean;
import com.tordenix.rum.core.model.network.ResourceParams;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Joins what the interceptor and the event listener learn of one call, under its resource id,
 * and reports it as one "resource" event. The interceptor's report comes before the listener's
 * record.
 */
public class NetStatusCollector {
    /**
     * ConcurrentHashMap rejects null keys and values, so a null id or a null params object throws
     * NullPointerException.
     */
    public final Map<String, TraceContext> traceContexts = new ConcurrentHashMap<>();
    public final Map<String, ResourceParams> params = new ConcurrentHashMap<>();

    public static NetStatusCollector getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final NetStatusCollector INSTANCE = new NetStatusCollector();
    }

    /**
     * The url argument is not used; a second call with the same id replaces the earlier context.
     */
    public TraceContext createTraceContext(String id, String url) {
        TraceContext context = new TraceContext();
        traceContexts.put(id, context);
        return context;
    }

    public void report(String id, ResourceParams resourceParams) {
        // Replaces any params already kept for this id.
        params.put(id, resourceParams);
    }

    public void record(final String id, final NetStatusBean b) {
        ResourceParams kept = params.get(id);
        // When report never ran for this id, a new ResourceParams is used, so the event still goes
        // out with the timing data and whatever a fresh ResourceParams holds.
        final ResourceParams p = kept != null ? kept : new ResourceParams();
        // Null when createTraceContext was not called for this id; trace_id and span_id are then
        // put as null.
        final TraceContext trace = traceContexts.get(id);
        // The anonymous HashMap fills itself in its initializer, which reads id, p, trace and b;
        // that is why they are final.
        EventReporter.report("resource", new HashMap<String, Object>() {{
            // Taken when record runs, not when the call started; the call's own times come from
            // the bean fields below.
            put("timestamp", TimeUtils.timestamp());
            // Read at record time, so the event carries whatever session id is current then.
            put("session.id", SessionManager.sessionId);
            put("event_type", "resource");
            put("resource.id", id);
            put("resource.url", p.url);
            put("resource.method", p.resourceMethod);
            put("resource.status_code", p.resourceStatus);
            put("resource.content_type", p.responseContentType);
            put("resource.size", p.responseContentLength);
            put("resource.connection", p.responseConnection);
            put("resource.request_headers", p.filteredRequestHeaders);
            put("resource.response_headers", p.filteredResponseHeaders);
            put("resource.request_body", p.requestBody);
            put("resource.response_body", p.responseBody);
            put("resource.error_message", p.requestErrorMsg);
            put("resource.error_stack", p.requestErrorStack);
            put("resource.property", p.property);
            put("trace_id", trace == null ? null : trace.traceId);
            put("span_id", trace == null ? null : trace.spanId);
            // From here on every value comes from b, so a null bean throws at this line before
            // anything is reported.
            put("resource.request_type", b.requestType);
            put("resource.host", b.requestHost);
            put("resource.port", b.requestPort);
            put("resource.redirect_count", b.redirectCount);
            put("resource.first_call_start_time", b.firstCallStartTime);
            put("resource.fetch_start_time", b.fetchStartTime);
            put("resource.dns_start_time", b.dnsStartTime);
            put("resource.dns_end_time", b.dnsEndTime);
            put("resource.tcp_start_time", b.tcpStartTime);
            put("resource.tcp_end_time", b.tcpEndTime);
            put("resource.ssl_start_time", b.sslStartTime);
            put("resource.ssl_end_time", b.sslEndTime);
            put("resource.connection_acquired_time", b.connectionAcquiredTime);
            put("resource.request_start_time", b.requestStartTime);
            put("resource.request_headers_end_time", b.requestHeadersEndTime);
            put("resource.request_body_start_time", b.requestBodyStartTime);
            put("resource.request_body_end_time", b.requestBodyEndTime);
            put("resource.response_start_time", b.responseStartTime);
            put("resource.response_headers_end_time", b.responseHeadersEndTime);
            put("resource.response_body_start_time", b.responseBodyStartTime);
            put("resource.response_end_time", b.responseEndTime);
            put("resource.call_end_time", b.callEndTime);
            put("resource.connection_released_time", b.connectionReleasedTime);
        }});
    }

    /**
     * Clears the id from both maps; removing an id that is not there does nothing.
     */
    public void remove(String id) {
        traceContexts.remove(id);
        params.remove(id);
    }
}
