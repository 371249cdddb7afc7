package com.tordenix.rum.android.sdk.trace;

import java.util.UUID;

/**
 * A new random trace id (32 hex digits) and span id (16 hex digits).
 */
public class TraceContext {
    public final String traceId = randomHex().substring(0, 32);
    public final String spanId = randomHex().substring(0, 16);

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
