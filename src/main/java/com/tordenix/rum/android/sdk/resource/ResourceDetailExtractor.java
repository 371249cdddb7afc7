/*
 * Runs the headers and bodies of one OkHttp call past the app's ResourceDetailProvider. Headers
 * are kept one by one when shouldKeepHeader approves the name, and bodies only when shouldKeepBody
 * approves the URL. Request and response headers share one filter. Every provider call sits inside
 * a catch of Throwable.
 */
package com.tordenix.rum.android.sdk.resource;

import com.tordenix.rum.android.sdk.capture.okhttp.OkhttpResourceInterceptor;
import com.tordenix.rum.android.sdk.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Keeps the headers and bodies that the app's ResourceDetailProvider allows. A provider call that
 * throws is logged and keeps nothing.
 */
public class ResourceDetailExtractor<P extends ResourceDetailProvider> {
    public static final String TAG = "ResourceDetailExtractor";
    public final P provider;

    public ResourceDetailExtractor(P provider) {
        this.provider = provider;
    }

    public Map<String, List<String>> filterRequestHeaders(Map<String, List<String>> headers) {
        return filterHeaders(headers);
    }

    public Map<String, List<String>> filterResponseHeaders(Map<String, List<String>> headers) {
        return filterHeaders(headers);
    }

    /**
     * A null map gives null, while a map whose headers are all refused gives an empty map, so
     * callers can tell the two apart.
     */
    private Map<String, List<String>> filterHeaders(Map<String, List<String>> headers) {
        if (headers == null) {
            return null;
        }
        try {
            // Value lists are put as they are, not copied; for {Accept:[json], Cookie:[a]} with
            // only Accept approved, the result is {Accept:[json]}.
            Map<String, List<String>> kept = new HashMap<>();
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (provider.shouldKeepHeader(header.getKey())) {
                    kept.put(header.getKey(), header.getValue());
                }
            }
            return kept;
        } catch (Throwable e) {
            Logger.e(TAG, "ResourceDetailProvider.shouldKeepHeader failed: %s", e.toString());
            // A single throwing call drops the headers already kept and returns null rather than a
            // partial map.
            return null;
        }
    }

    /**
     * Writes a copy of the request body into a buffer and returns it as text.
     */
    public String getRequestBody(Request request) {
        RequestBody body = request.body();
        try {
            // A request with no body, such as a GET, returns null before the provider is asked.
            if (body == null || !provider.shouldKeepBody(request.url().toString())) {
                return null;
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            // Decodes as UTF-8, so bytes that are not valid UTF-8 come out as replacement
            // characters.
            return buffer.readUtf8();
        } catch (Throwable e) {
            Logger.e(TAG, "Request body not kept: %s", e.toString());
            return null;
        }
    }

    /**
     * Peeks at most MAX_BODY_SIZE bytes, so the app still reads the whole body itself.
     */
    public String getResponseBody(Response response) {
        try {
            // The response's request is the last one made, so after a redirect the provider sees
            // the final URL.
            if (!provider.shouldKeepBody(response.request().url().toString())) {
                return null;
            }
            // A body longer than the limit is cut at MAX_BODY_SIZE bytes; string() decodes with
            // the charset from the content type, falling back to UTF-8.
            return response.peekBody(OkhttpResourceInterceptor.MAX_BODY_SIZE).string();
        } catch (Throwable e) {
            Logger.e(TAG, "Response body not kept: %s", e.toString());
            return null;
        }
    }
}
