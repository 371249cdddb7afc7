package com.tordenix.rum.android.sdk.statechange;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of app state changes, named "statechange" in remote config.
 */
public class CaptureStateChangeService extends SwitchConfig {

    public CaptureStateChangeService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    @Override
    public String captureName() {
        return "statechange";
    }

    @Override
    public String captureType() {
        return "state";
    }
}
