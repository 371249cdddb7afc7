/*
 * Records each OkHttp request as a resource event. intercept passes the call straight through when
 * the okhttp3 capture service is not installed or is disabled, or when the URL handler ignores the
 * URL. Otherwise it takes the resource id that ResourceEventListenerFactory stored for the call,
 * builds a trace context through NetStatusCollector, may add trace headers, and proceeds. It then
 * reports a ResourceParams built from the request and the response or IOException before
 * rethrowing. Calls into the ResourceUrlHandler are wrapped so a throwing handler yields a default
 * answer, and ResourceCallbacks lets a caller observe each request, response and error and add
 * properties to every report.
 */
package com.tordenix.rum.android.sdk.capture.okhttp;

import android.net.Uri;
import android.text.TextUtils;

import com.tordenix.rum.android.sdk.capture.okhttp.ResourceEventListener.ResourceEventListenerFactory;
import com.tordenix.rum.android.sdk.propagation.TraceHeaderInjector;
import com.tordenix.rum.android.sdk.resource.NetStatusCollector;
import com.tordenix.rum.android.sdk.resource.ResourceDetailExtractor;
import com.tordenix.rum.android.sdk.resource.ResourceUrlHandler;
import com.tordenix.rum.android.sdk.resource.UrlTakeAndType;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.log.Logger;
import com.tordenix.rum.android.sdk.trace.TraceContext;
import com.tordenix.rum.android.sdk.util.ExceptionUtils;
import com.tordenix.rum.core.model.network.ResourceParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class OkhttpResourceInterceptor implements Interceptor {
    public static final String TAG = "OkhttpResourceInterceptor";
    public final ResourceCallbacks callbacks;
    public final ResourceUrlHandler resourceUrlHandler;
    public static final int MAX_BODY_SIZE = 32 * 1024 * 1024;

    public OkhttpResourceInterceptor(ResourceCallbacks callbacks, ResourceUrlHandler resourceUrlHandler) {
        this.callbacks = callbacks;
        this.resourceUrlHandler = resourceUrlHandler;
    }

    @Override
    public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // A handler that throws counts as not ignored; the result is computed before the enabled
        // check but only used after it.
        boolean isUnTakeUrl = isIgnoredUrl(url);
        // Read on every request, so installing or uninstalling the service takes effect on clients
        // that are already built.
        SwitchConfig sw = CaptureOkHttp3Service.getInstance();
        if (sw == null || !sw.isEnabled()) {
            Logger.i(TAG, "%s, service disable", url);
            return chain.proceed(request);
        }


        if (isUnTakeUrl) {
            Logger.i(TAG, "%s, ignore by ResourceUrlHandler", url);
            return chain.proceed(request);
        }

        // Looked up by the call object; the finally block below removes it, whatever the outcome.
        String id = ResourceEventListenerFactory.getResourceId(chain.call());

        // Fallback: if no ID was recorded for this call, generate a new one
        if (id == null) {
            // A random id still lets the request be reported, but it matches nothing stored for
            // the call.
            Logger.e(TAG, "resourceId not found for call: %s. Generating new one.", url);
            id = UUID.randomUUID().toString();
        }

        Logger.d(TAG, "intercept id: %s", id);

        // Generate trace context
        TraceContext traceContext = NetStatusCollector.getInstance().createTraceContext(
                id, request.url().toString()
        );
        // With no handler, a null result or a throwing handler, a default UrlTakeAndType is used.
        UrlTakeAndType takeAndType = resolveUrlType(url);

        boolean hasCustomHeaders = hasCustomTraceHeaders(
                request.headers() != null ? request.headers().toMultimap() : null, traceContext);
        final Request originalRequest = request;
        // Headers are injected only when shouldTake is true and the request has no custom trace
        // headers; if either check fails, the request is sent as is. The adapter builds from
        // originalRequest because request is reassigned here, and an anonymous class can capture
        // only an effectively final variable.
        request = !takeAndType.shouldTake || hasCustomHeaders ? request : TraceHeaderInjector.inject(
                request, Uri.parse(request.url().toString()),
                traceContext, takeAndType.type,
                new TraceHeaderInjector.RequestAdapter() {
                    @Override
                    public <T> T newBuilder() {
                        // The unchecked casts assume the injector hands back the Request.Builder
                        // it got from newBuilder.
                        return (T) originalRequest.newBuilder();
                    }

                    @Override
                    public <T> T build(T builder) {
                        return (T) ((Request.Builder) builder).build();
                    }

                    @Override
                    public <T> void addHeader(T builder, String name, String value) {
                        ((Request.Builder) builder).addHeader(name, value);
                    }
                });

        Response response = null;
        IOException exception = null;
        try {
            if (callbacks != null) {
                // onRequest sees the request actually sent, including any injected headers.
                callbacks.onRequest(request, ResourceCallbacks.getProperty(callbacks));
            }
            response = chain.proceed(request);
            if (callbacks != null) {
                callbacks.onResponse(response, ResourceCallbacks.getProperty(callbacks));
            }
        } catch (IOException e) {
            // The IOException is held rather than thrown so the report below goes out first. A
            // RuntimeException is not caught here and leaves without a report, running only the
            // finally block.
            exception = e;
            if (isUnTakeUrl)
                throw new IOException(e);
        } finally {
            // Runs on success, on IOException and on any other throwable, so the stored id is
            // dropped for every call.
            ResourceEventListenerFactory.removeResourceId(chain.call());
        }

        ResourceParams params = buildResourceParams(
                request,
                response,
                exception
        );

        // Fire all events BEFORE throwing exception
        NetStatusCollector.getInstance().report(id, params);

        // The same exception instance is rethrown after reporting, so callers see the original
        // error.
        if (exception != null) {
            throw exception;
        }

        return response;
    }

    /**
     * Filtered headers and bodies are filled only when RumOptions has a resource detail provider,
     * and a new ResourceDetailExtractor is made for each request. On the error path with callbacks
     * set, the error goes to onRequestError and the error stack and message stay unset; without
     * callbacks, they are stored in the params.
     */
    public final ResourceParams buildResourceParams(Request request, Response response, IOException e) throws IOException {

        String url = request.url().toString();

        ResourceParams params = new ResourceParams();
        params.url = url;
        params.resourceMethod = request.method();
        params.requestHeaderMap = request.headers().toMultimap();
        RumOptions options = RumOptions.getInstance();
        ResourceDetailExtractor detailExtractor = (options == null || options.getResourceDetailProvider() == null) ? null : new ResourceDetailExtractor<>(options.getResourceDetailProvider());
        if (detailExtractor != null) {
            params.filteredRequestHeaders = detailExtractor.filterRequestHeaders(params.requestHeaderMap);
        }

        if (detailExtractor != null) {
            params.requestBody = detailExtractor.getRequestBody(request);
        } else {
            params.requestBody = null;
        }

        if (e == null) {
            params.responseHeaderMap = response.headers().toMultimap();
            params.responseContentType = response.header("Content-Type");
            params.responseConnection = response.header("Connection");
            params.responseContentLength = parseContentLength(response.header("Content-Length"));
            params.resourceStatus = response.code();
            if (detailExtractor != null) {
                params.filteredResponseHeaders = detailExtractor.filterResponseHeaders(params.responseHeaderMap);
            }
            if (detailExtractor != null) {
                params.responseBody = detailExtractor.getResponseBody(response);
            } else {
                params.responseBody = null;
            }
        } else {
            if (callbacks != null) {
                callbacks.onRequestError(e, ResourceCallbacks.getProperty(callbacks));
            } else {
                params.requestErrorStack = ExceptionUtils.getStackTrace(e);
                params.requestErrorMsg = ExceptionUtils.getMessage(e);
            }

        }

        // The property map belongs to the callbacks instance, which one interceptor uses for all
        // its requests, so values put by earlier requests are also copied into this report.
        if (callbacks != null) {
            if (params.property == null) {
                params.property = new HashMap<>();
            }
            if (ResourceCallbacks.getProperty(callbacks) != null) {
                params.property.putAll(ResourceCallbacks.getProperty(callbacks));
            }
        }
        return params;
    }

    /**
     * For example, "1024" gives 1024, and "abc" gives 0 with an error log; a negative number such
     * as "-1" is returned as is.
     */
    public final long parseContentLength(String contentLengthStr) {
        if (TextUtils.isEmpty(contentLengthStr)) {
            return 0;
        }
        try {
            return Long.parseLong(contentLengthStr);
        } catch (NumberFormatException e) {
            Logger.e(TAG, "Invalid Content-Length header: %s", contentLengthStr);
            return 0;
        }
    }


    /**
     * Safely resolve URL type through ResourceUrlHandler with exception protection
     * @param url the request URL
     * @return take flag and type, never null
     */
    public final UrlTakeAndType resolveUrlType(String url) {
        if (resourceUrlHandler == null) {
            return new UrlTakeAndType();
        }

        try {
            UrlTakeAndType result = resourceUrlHandler.getShouldTakeUrlAndType(url);
            // Fall back to a default result when the handler returns null
            return result != null ? result : new UrlTakeAndType();
        } catch (Throwable e) {
            Logger.e(TAG, "ResourceUrlHandler.getShouldTakeUrlAndType failed for %s: %s", url, e.getMessage());
            // Return default on failure
            return new UrlTakeAndType();
        }
    }

    /**
     * Check if URL should be filtered, with exception protection for user-provided callback
     *
     * @param url the request URL
     * @return true if the URL is ignored; false if there is no handler or the handler fails
     */
    public final boolean isIgnoredUrl(String url) {
        if (resourceUrlHandler == null) {
            return false;
        }

        try {
            return resourceUrlHandler.isUnTakeUrl(url);
        } catch (Throwable e) {
            Logger.e(TAG, "ResourceUrlHandler.isUnTakeUrl failed for %s: %s", url, e.getMessage());
            // On failure, treat the URL as not ignored
            return false;
        }
    }

    /**
     * Check if request has any custom trace-related headers that would prevent us from adding our own
     *
     * @param existingHeaders existing HTTP headers from the original request
     * @return true if custom trace headers are found, false otherwise
     */
    public final boolean hasCustomTraceHeaders(Map<String, List<String>> existingHeaders, TraceContext context) {
        if (resourceUrlHandler == null) {
            return false;
        }

        try {
            return resourceUrlHandler.hasCustomTraceHeaders(existingHeaders, context);
        } catch (Throwable e) {
            Logger.e(TAG, "ResourceUrlHandler.hasCustomTraceHeaders failed: %s", e.getMessage());
            // On failure, assume no custom headers
            return false;
        }
    }

    /**
     * One property map per instance is passed to every hook and merged into each report built by
     * the interceptor holding it.
     */
    public static abstract class ResourceCallbacks {

        public final ConcurrentHashMap<String, Object> property = new ConcurrentHashMap<>();

        public static ConcurrentHashMap<String, Object> getProperty(ResourceCallbacks resourceCallbacks) {
            return resourceCallbacks.property;
        }


        public abstract void onRequest(Request request, ConcurrentHashMap<String, Object> property);

        /**
         * An IOException thrown here is caught in intercept like a network failure: the report
         * takes the error path, and the exception is rethrown instead of the response being
         * returned.
         */
        public abstract void onResponse(Response response, ConcurrentHashMap<String, Object> property) throws IOException;

        /**
         * Receives the IOException caught in intercept, while the report is being built.
         */
        public abstract void onRequestError(Exception e, ConcurrentHashMap<String, Object> property);


    }
}
