/*
 * Switch for custom exception capture. It passes no pipeline and does no install or uninstall work
 * of its own, so all of its state is what SwitchConfig keeps.
 */
package com.tordenix.rum.android.sdk.custom;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of custom exceptions (CustomSetting.reportCustomException), named "custom_crash" in remote config.
 */
public class CaptureCustomCrashService extends SwitchConfig {

    public CaptureCustomCrashService(RumOptions config, SessionContext sessionContext) {
        // With a null pipeline, the inherited pipeline field stays null for this service.
        super(config, sessionContext, null);
    }

    /**
     * Plain factory; each call builds a new, uninstalled instance.
     */
    public static CaptureCustomCrashService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureCustomCrashService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "custom_crash";
    }

    @Override
    public String captureType() {
        return "custom";
    }
}
