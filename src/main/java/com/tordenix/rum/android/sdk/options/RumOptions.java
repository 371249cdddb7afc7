/*
 * Holds the app's settings and keeps the most recently constructed instance in a static volatile
 * field, so other code can reach it without being passed a reference.
 */
package com.tordenix.rum.android.sdk.options;

import android.content.Context;

import com.tordenix.rum.android.sdk.config.RemoteConfig;
import com.tordenix.rum.android.sdk.resource.ResourceDetailProvider;

/**
 * The app's options. The last one created is the one that getInstance returns.
 */
public class RumOptions {
    public static volatile RumOptions instance;

    public final Context context;
    public boolean enabled = true;
    public RemoteConfig remoteConfig;
    public ResourceDetailProvider resourceDetailProvider;

    public RumOptions(Context context) {
        this.context = context;
        // The instance is published before the caller sets fields such as remoteConfig, so
        // getInstance can return one whose remoteConfig is still null.
        instance = this;
    }

    public static RumOptions getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ResourceDetailProvider getResourceDetailProvider() {
        return resourceDetailProvider;
    }
}
