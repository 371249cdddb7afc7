package com.tordenix.rum.android.sdk.longtask;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of long tasks on the main thread, named "long_task" in remote config.
 */
public class CaptureLongTaskService extends SwitchConfig {

    public CaptureLongTaskService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    @Override
    public String captureName() {
        return "long_task";
    }

    @Override
    public String captureType() {
        return "long_task";
    }
}
