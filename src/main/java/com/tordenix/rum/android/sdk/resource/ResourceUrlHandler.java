/*
 * Three URL checks the app supplies: whether a URL is skipped, whether and with which type it is
 * traced, and a header test that takes a TraceContext.
 */
package com.tordenix.rum.android.sdk.resource;

import com.tordenix.rum.android.sdk.trace.TraceContext;

import java.util.List;
import java.util.Map;

/**
 * Decides which URLs are captured and traced.
 */
public interface ResourceUrlHandler {
    boolean isUnTakeUrl(String url);

    UrlTakeAndType getShouldTakeUrlAndType(String url);

    boolean hasCustomTraceHeaders(Map<String, List<String>> headers, TraceContext context);
}
