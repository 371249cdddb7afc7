/*
 * Switch for custom event capture. It passes no pipeline and adds no install or uninstall hooks,
 * so its state is only what SwitchConfig keeps.
 */
package com.tordenix.rum.android.sdk.custom;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of custom events (CustomSetting.setCustomEvent), named "custom_event" in remote config.
 */
public class CaptureCustomEventService extends SwitchConfig {

    public CaptureCustomEventService(RumOptions config, SessionContext sessionContext) {
        // With a null pipeline, the inherited pipeline field stays null here.
        super(config, sessionContext, null);
    }

    /**
     * Plain factory; each call returns a new, uninstalled instance.
     */
    public static CaptureCustomEventService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureCustomEventService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "custom_event";
    }

    @Override
    public String captureType() {
        return "custom";
    }
}
