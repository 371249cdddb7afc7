/*
 * Mutable record of one request: URL and method, full and filtered header maps for both
 * directions, both bodies, response metadata and status, error text, and free-form properties. All
 * fields are public and nothing checks them.
 */
package com.tordenix.rum.core.model.network;

import java.util.List;
import java.util.Map;

/**
 * What OkhttpResourceInterceptor learns of one request and its response or failure.
 */
public class ResourceParams {
    public String url;
    public String resourceMethod;
    public Map<String, List<String>> requestHeaderMap;
    public Map<String, List<String>> filteredRequestHeaders;
    public String requestBody;
    public Map<String, List<String>> responseHeaderMap;
    public String responseContentType;
    public String responseConnection;
    public long responseContentLength;
    public int resourceStatus;
    public Map<String, List<String>> filteredResponseHeaders;
    public String responseBody;
    public String requestErrorStack;
    public String requestErrorMsg;
    public Map<String, Object> property;
}
