package com.tordenix.rum.android.sdk.feature;

import com.tordenix.rum.android.sdk.capture.CaptureManager;
import com.tordenix.rum.android.sdk.captureservice.CaptureService;

/**
 * Custom events are on exactly while the "custom_event" service is installed and enabled.
 */
public final class CustomEventFeature {

    public static boolean isEnabled() {
        return isServiceEnabled("custom_event");
    }

    static boolean isServiceEnabled(String captureName) {
        CaptureManager manager = CaptureManager.getInstance();
        CaptureService service = manager == null ? null : manager.services.get(captureName);
        return service != null && service.isInstalled() && service.isEnabled();
    }
}
