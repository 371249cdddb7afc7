/*
 * Gives SwitchConfig the identity of the view switch, using the same string for name and type. The
 * "activity" switch also has type "view", so the type alone does not tell the two apart.
 */
package com.tordenix.rum.android.sdk.view;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of views, named "view" in remote config.
 */
public class CaptureViewService extends SwitchConfig {

    public CaptureViewService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    @Override
    public String captureName() {
        return "view";
    }

    @Override
    public String captureType() {
        return "view";
    }
}
