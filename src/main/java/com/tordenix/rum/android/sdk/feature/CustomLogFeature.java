package com.tordenix.rum.android.sdk.feature;

/**
 * Custom logs are on exactly while the "custom_log" service is installed and enabled.
 */
public final class CustomLogFeature {

    public static boolean isEnabled() {
        return CustomEventFeature.isServiceEnabled("custom_log");
    }
}
