/*
 * Switch for OkHttp 2 capture. It passes no pipeline and adds no hooks, and SwitchConfig holds all
 * of its state.
 */
package com.tordenix.rum.android.sdk.okhttp2;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of OkHttp 2 requests, named "okhttp2" in remote config.
 */
public class CaptureOkHttp2Service extends SwitchConfig {

    public CaptureOkHttp2Service(RumOptions config, SessionContext sessionContext) {
        // With a null pipeline, the inherited pipeline field stays null.
        super(config, sessionContext, null);
    }

    /**
     * Plain factory; each call builds a new, uninstalled instance.
     */
    public static CaptureOkHttp2Service create(RumOptions config, SessionContext sessionContext) {
        return new CaptureOkHttp2Service(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "okhttp2";
    }

    @Override
    public String captureType() {
        return "network";
    }
}
