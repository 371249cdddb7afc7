/*
 * Takes no notice of the options it is given. No URL is ever left out, every URL is taken with
 * trace type "w3c", and a call counts as already traced only when its header map has the exact key
 * "traceparent".
 */
package com.tordenix.rum.android.sdk.resource;

import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.trace.TraceContext;

import java.util.List;
import java.util.Map;

/**
 * Captures every URL and traces it with W3C headers, unless a request already carries a
 * traceparent header.
 */
public class DefaultResourceUrlHandler implements ResourceUrlHandler {

    public DefaultResourceUrlHandler(RumOptions options) {
    }

    @Override
    public boolean isUnTakeUrl(String url) {
        return false;
    }

    @Override
    public UrlTakeAndType getShouldTakeUrlAndType(String url) {
        // Each call returns a new object, so a caller can change it without affecting other
        // requests.
        UrlTakeAndType takeAndType = new UrlTakeAndType();
        takeAndType.shouldTake = true;
        takeAndType.type = "w3c";
        return takeAndType;
    }

    @Override
    public boolean hasCustomTraceHeaders(Map<String, List<String>> headers, TraceContext context) {
        // Null headers count as having no trace header; the context argument is never read.
        return headers != null && headers.containsKey("traceparent");
    }
}
