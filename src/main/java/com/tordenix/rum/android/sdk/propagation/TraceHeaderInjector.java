package com.tordenix.rum.android.sdk.propagation;

import android.net.Uri;

import com.tordenix.rum.android.sdk.trace.TraceContext;

/**
 * Adds trace headers to a request of any HTTP library through its RequestAdapter.
 */
public final class TraceHeaderInjector {

    /**
     * For type "w3c", a copy of the request with a traceparent header; for any other type, the
     * request unchanged.
     */
    public static <R> R inject(R request, Uri uri, TraceContext context, String type, RequestAdapter adapter) {
        if (!"w3c".equals(type)) {
            return request;
        }
        Object builder = adapter.newBuilder();
        adapter.addHeader(builder, "traceparent", "00-" + context.traceId + "-" + context.spanId + "-01");
        return (R) adapter.build(builder);
    }

    public interface RequestAdapter {
        <T> T newBuilder();

        <T> T build(T builder);

        <T> void addHeader(T builder, String name, String value);
    }
}
