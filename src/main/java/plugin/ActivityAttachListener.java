/*
 * Callbacks for a plugin as it gains and loses an activity, with separate detach and reattach
 * calls for configuration changes.
 */
package plugin;

import annotation.NeverNull;

public interface ActivityAttachListener {
    void onAttachedToActivity(@NeverNull ActivityBinder activityBinder);

    void onDetachedFromActivity();

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(@NeverNull ActivityBinder activityBinder);
}
