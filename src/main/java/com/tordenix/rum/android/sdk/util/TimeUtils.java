package com.tordenix.rum.android.sdk.util;

public final class TimeUtils {

    /** Monotonic time in nanoseconds, for durations. */
    public static long now() {
        return System.nanoTime();
    }

    /** Wall-clock time in milliseconds. */
    public static long timestamp() {
        return System.currentTimeMillis();
    }
}
