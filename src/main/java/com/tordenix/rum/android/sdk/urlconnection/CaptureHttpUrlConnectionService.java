/*
 * Binds a SwitchConfig to HttpURLConnection capture by giving it the options and session, a null
 * third argument, and the "network" type. Installing, uninstalling and config changes are
 * inherited from SwitchConfig.
 */
package com.tordenix.rum.android.sdk.urlconnection;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of HttpURLConnection requests, named "httpurlconnection" in remote config.
 */
public class CaptureHttpUrlConnectionService extends SwitchConfig {

    public CaptureHttpUrlConnectionService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    /**
     * Static factory that only calls the constructor, for callers that build services through a
     * method.
     */
    public static CaptureHttpUrlConnectionService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureHttpUrlConnectionService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "httpurlconnection";
    }

    @Override
    public String captureType() {
        return "network";
    }
}
