/*
 * Switch for resources that the app reports itself. It has no pipeline and no install or uninstall
 * work, and all of its state is kept by SwitchConfig.
 */
package com.tordenix.rum.android.sdk.customresource;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of resources that the app reports itself, named "customResource" in remote config.
 */
public class CaptureCustomResourceService extends SwitchConfig {

    public CaptureCustomResourceService(RumOptions config, SessionContext sessionContext) {
        // With a null pipeline, the inherited pipeline field stays null.
        super(config, sessionContext, null);
    }

    public static CaptureCustomResourceService create(RumOptions config, SessionContext sessionContext) {
        return new CaptureCustomResourceService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "customResource";
    }

    @Override
    public String captureType() {
        // Grouped under the "network" type, as OkHttp 2 capture is, even though its name is
        // camel-case.
        return "network";
    }
}
