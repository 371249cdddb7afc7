/*
 * Capture switch whose name, "native_crash", uses an underscore, and whose type is "crash", shared
 * with the ANR switch. Everything but these strings is inherited from SwitchConfig, which gets the
 * options, the session and a null.
 */
package com.tordenix.rum.capture.nativecrash;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of native crashes, named "native_crash" in remote config.
 */
public class CaptureNativeCrashService extends SwitchConfig {

    public CaptureNativeCrashService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    /**
     * Static factory that only wraps the constructor.
     */
    public static CaptureNativeCrashService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureNativeCrashService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "native_crash";
    }

    @Override
    public String captureType() {
        return "crash";
    }
}
