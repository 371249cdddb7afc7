package com.tordenix.rum.android.sdk.config;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK-wide settings. customExtraInfo is merged into every custom event and log.
 */
public class RumConfig {
    public Map<String, Object> customExtraInfo = new HashMap<>();

    public Map<String, Object> getCustomExtraInfo() {
        return customExtraInfo;
    }

    /**
     * The instance is built once, when this holder class is first loaded.
     */
    public static class Holder {
        public static final RumConfig INSTANCE = new RumConfig();

        public static RumConfig getInstance() {
            return INSTANCE;
        }
    }
}
