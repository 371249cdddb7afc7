/*
 * Gives a plugin its current Activity and a lifecycle object. It also lets the plugin register,
 * and later remove, listeners for activity results, permission results, new intents, user leave
 * hints, lifecycle events and instance state. Each add method has a matching remove method that
 * takes the same listener.
 */
package plugin;

import android.app.Activity;
import android.os.Bundle;

import annotation.MaybeNull;
import annotation.NeverNull;

import registry.PluginListeners;

public interface ActivityBinder {
    void addActivityResultListener(@NeverNull PluginListeners.ResultListener listener);

    void addActivityStateListener(@NeverNull ActivityStateListener activityStateListener);

    void addLifecycleListener(@NeverNull PluginListeners.LifecycleListener listener);

    void addNewIntentListener(@NeverNull PluginListeners.IntentListener listener);

    void addRequestPermissionsListener(@NeverNull PluginListeners.PermissionsListener listener);

    void addUserLeaveHintListener(@NeverNull PluginListeners.LeaveHintListener listener);

    @NeverNull
    Activity getActivity();

    /**
     * Typed as Object, so callers must cast it to the lifecycle type they expect.
     */
    @NeverNull
    Object getLifecycle();

    void removeActivityResultListener(@NeverNull PluginListeners.ResultListener listener);

    void removeActivityStateListener(@NeverNull ActivityStateListener activityStateListener);

    void removeLifecycleListener(@NeverNull PluginListeners.LifecycleListener listener);

    void removeNewIntentListener(@NeverNull PluginListeners.IntentListener listener);

    void removeRequestPermissionsListener(@NeverNull PluginListeners.PermissionsListener listener);

    void removeUserLeaveHintListener(@NeverNull PluginListeners.LeaveHintListener listener);

    /**
     * Receives the bundle on save, where it is never null, and on restore, where it may be null.
     */
    public interface ActivityStateListener {
        void onRestoreInstanceState(@MaybeNull Bundle bundle);

        void onSaveInstanceState(@NeverNull Bundle bundle);
    }
}
