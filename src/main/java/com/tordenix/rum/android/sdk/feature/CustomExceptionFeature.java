package com.tordenix.rum.android.sdk.feature;

/**
 * Custom exceptions are on exactly while the "custom_crash" service is installed and enabled.
 */
public final class CustomExceptionFeature {

    public static boolean isEnabled() {
        return CustomEventFeature.isServiceEnabled("custom_crash");
    }
}
