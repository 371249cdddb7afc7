/*
 * Holds a service's whole state in two volatile fields, so a check on one thread sees a switch
 * made on another. Install, uninstall and config changes each replace the kept config, and only
 * install and uninstall move the flag.
 */
package com.tordenix.rum.android.sdk.base;

import com.tordenix.rum.android.sdk.captureservice.CaptureService;
import com.tordenix.rum.android.sdk.config.CaptureConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;
import com.tordenix.rum.core.capture.ICapturePipeline;

/**
 * A capture service that is switched on and off: it keeps the last CaptureConfig given and
 * whether it is installed. Subclasses hook in through onInstall and onUninstall.
 */
public abstract class SwitchConfig implements CaptureService {
    public final RumOptions options;
    public final SessionContext sessionContext;
    public final ICapturePipeline<?> pipeline;
    /**
     * Null until the first install, uninstall or config change.
     */
    public volatile CaptureConfig captureConfig;
    public volatile boolean installed;

    public SwitchConfig(RumOptions options, SessionContext sessionContext, ICapturePipeline<?> pipeline) {
        this.options = options;
        this.sessionContext = sessionContext;
        this.pipeline = pipeline;
    }

    @Override
    public void install(CaptureConfig config) {
        captureConfig = config;
        // Both fields are set before onInstall runs, so the subclass hook already sees the new
        // state.
        installed = true;
        onInstall(config);
    }

    @Override
    public void uninstall(CaptureConfig config) {
        captureConfig = config;
        // The flag drops before onUninstall runs, so isEnabled is already false during teardown.
        installed = false;
        onUninstall(config);
    }

    @Override
    public void onCaptureConfigChanged(CaptureConfig config) {
        captureConfig = config;
    }

    @Override
    public boolean isInstalled() {
        return installed;
    }

    @Override
    public boolean isEnabled() {
        // Read once, so the null check and isEnabled test the same config even if another thread
        // replaces it; installed with sampleRate 0 gives false.
        CaptureConfig config = captureConfig;
        return installed && config != null && config.isEnabled();
    }

    public void onInstall(CaptureConfig config) {
    }

    public void onUninstall(CaptureConfig config) {
    }
}
