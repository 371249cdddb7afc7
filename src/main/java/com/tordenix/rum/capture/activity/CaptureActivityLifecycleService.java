/*
 * Capture switch for activity lifecycles: name "activity", type "view". It shares that type with
 * the view switch, so reports of both kinds fall under one type. All behaviour beyond these two
 * strings comes from SwitchConfig.
 */
package com.tordenix.rum.capture.activity;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

/**
 * Switch for the capture of activity lifecycles, named "activity" in remote config.
 */
public class CaptureActivityLifecycleService extends SwitchConfig {

    public CaptureActivityLifecycleService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    /**
     * Static factory, here called newInstance rather than create, that just calls the constructor.
     */
    public static CaptureActivityLifecycleService newInstance(RumOptions config, SessionContext sessionContext) {
        return new CaptureActivityLifecycleService(config, sessionContext);
    }

    @Override
    public String captureName() {
        return "activity";
    }

    @Override
    public String captureType() {
        return "view";
    }
}
