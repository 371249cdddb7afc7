/*
 * Capture switch for WebView pages: it hands SwitchConfig the options and session, with the third
 * argument null, and uses "webview" as both name and type. Installing and removing it are left to
 * SwitchConfig.
 */
package com.tordenix.rum.android.sdk.webview;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of WebView pages, named "webview" in remote config.
 */
public class CaptureWebViewService extends SwitchConfig {

    public CaptureWebViewService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    /**
     * Static factory equivalent to the constructor.
     */
    public static CaptureWebViewService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureWebViewService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "webview";
    }

    @Override
    public String captureType() {
        return "webview";
    }
}
