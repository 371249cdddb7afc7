/*
 * Callbacks for one changed capture config and for a whole new remote config.
 */
package com.tordenix.rum.android.sdk.config;

public interface ConfigChangeListener {
    void onCaptureConfigChanged(CaptureConfig option);

    void onConfigChanged(RemoteConfig newConfig);
}
