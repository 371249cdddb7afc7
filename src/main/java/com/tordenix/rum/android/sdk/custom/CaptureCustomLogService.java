/*
 * Switch for custom log capture. It passes no pipeline and adds no hooks, so its on and off state
 * is only what SwitchConfig keeps.
 */
package com.tordenix.rum.android.sdk.custom;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of custom logs (CustomSetting.setCustomLog), named "custom_log" in remote config.
 */
public class CaptureCustomLogService extends SwitchConfig {

    public CaptureCustomLogService(RumOptions config, SessionContext sessionContext) {
        // With a null pipeline, the inherited pipeline field stays null.
        super(config, sessionContext, null);
    }

    /**
     * Plain factory; each call builds a fresh, uninstalled instance.
     */
    public static CaptureCustomLogService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureCustomLogService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "custom_log";
    }

    @Override
    public String captureType() {
        return "custom";
    }
}
