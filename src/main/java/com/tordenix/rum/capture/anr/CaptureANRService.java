/*
 * Capture switch for ANRs, named "anr" and of type "crash", the same type as the native crash
 * switch. Options and session are passed to SwitchConfig with a null third argument.
 */
package com.tordenix.rum.capture.anr;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of ANRs, named "anr" in remote config.
 */
public class CaptureANRService extends SwitchConfig {

    public CaptureANRService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    /**
     * Static factory equivalent to the constructor.
     */
    public static CaptureANRService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureANRService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "anr";
    }

    @Override
    public String captureType() {
        return "crash";
    }
}
