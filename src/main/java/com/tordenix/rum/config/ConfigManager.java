/*
 * Fans out a new RemoteConfig. update first stores it as the global RumOptions remote config and
 * then calls each listener in turn, so a listener reading RumOptions already sees it. A null
 * config is stored and passed on as is.
 */
package com.tordenix.rum.config;

import com.tordenix.rum.android.sdk.config.ConfigChangeListener;
import com.tordenix.rum.android.sdk.config.RemoteConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each new remote config to the options and to every listener.
 */
public class ConfigManager {
    /**
     * Copy-on-write: iteration in update needs no lock, and a listener added during an update is
     * not called by that loop.
     */
    public final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    public void update(RemoteConfig config) {
        RumOptions.getInstance().remoteConfig = config;
        for (ConfigChangeListener listener : listeners) {
            listener.onConfigChanged(config);
        }
    }
}
