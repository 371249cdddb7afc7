package com.tordenix.rum.android.sdk.config;

/**
 * Remote settings of one capture service. A sample rate of zero or less turns it off.
 */
public class CaptureConfig {
    public double sampleRate = 1.0d;

    public boolean isEnabled() {
        return sampleRate > 0;
    }
}
