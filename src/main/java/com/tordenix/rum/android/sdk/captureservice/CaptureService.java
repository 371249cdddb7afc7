package com.tordenix.rum.android.sdk.captureservice;

import com.tordenix.rum.android.sdk.config.CaptureConfig;

/**
 * One kind of capture that remote config switches on and off by its capture name.
 */
public interface CaptureService {
    String captureName();

    String captureType();

    void install(CaptureConfig config);

    void uninstall(CaptureConfig config);

    void onCaptureConfigChanged(CaptureConfig config);

    boolean isInstalled();

    boolean isEnabled();
}
