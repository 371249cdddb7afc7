/*
 * Switch for Java crash capture; with no pipeline and no hooks, its state is only what
 * SwitchConfig keeps.
 */
package com.tordenix.rum.android.sdk.javacrash;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of Java crashes, named "java_crash" in remote config.
 */
public class CaptureJavaCrashService extends SwitchConfig {

    public CaptureJavaCrashService(RumOptions config, SessionContext sessionContext) {
        // With a null pipeline, the inherited pipeline field stays null.
        super(config, sessionContext, null);
    }

    @Override
    public String captureName() {
        return "java_crash";
    }

    @Override
    public String captureType() {
        return "crash";
    }
}
