/*
 * Capture switch for user actions: it only names itself and gives its type, with "action" for
 * both. The options and session go to SwitchConfig with a null third argument, and SwitchConfig
 * does the rest.
 */
package com.tordenix.rum.capture.action;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of user actions, named "action" in remote config.
 */
public class CaptureActionService extends SwitchConfig {

    public CaptureActionService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    /**
     * Static factory that simply calls the constructor.
     */
    public static CaptureActionService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureActionService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "action";
    }

    @Override
    public String captureType() {
        return "action";
    }
}
