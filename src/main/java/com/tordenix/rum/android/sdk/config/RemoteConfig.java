package com.tordenix.rum.android.sdk.config;

import com.tordenix.rum.android.sdk.captureservice.CaptureService;

import java.util.Map;

/**
 * Remote config: a master switch and one CaptureConfig per capture name.
 */
public class RemoteConfig {
    public boolean enabled = true;
    public Map<String, CaptureConfig> captureConfigs;

    public Map<String, CaptureConfig> getCaptureConfigs() {
        return captureConfigs;
    }

    /**
     * Looked up by the service's captureName(); null when there is none.
     */
    public CaptureConfig getCaptureConfig(CaptureService service) {
        return captureConfigs == null ? null : captureConfigs.get(service.captureName());
    }

    public boolean isEnabled() {
        return enabled;
    }
}
