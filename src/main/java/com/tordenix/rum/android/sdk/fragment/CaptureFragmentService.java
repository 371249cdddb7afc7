/*
 * Installing this service registers it for activity lifecycle callbacks on the application, and
 * uninstalling removes it. Of those callbacks only activity creation does any work. For each
 * FragmentActivity created, it attaches a new CaptureFragmentAndroidX to that activity's support
 * FragmentManager, with the recursive flag set so that nested fragments are reported too. The
 * switch state comes from SwitchConfig, whose install and uninstall set the fields before calling
 * these hooks.
 */
package com.tordenix.rum.android.sdk.fragment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.config.CaptureConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;
import com.tordenix.rum.capture.fragment.androidx.CaptureFragmentAndroidX;

/**
 * While installed, each FragmentActivity created gets a CaptureFragmentAndroidX on its support
 * FragmentManager, child fragments included.
 */
public class CaptureFragmentService extends SwitchConfig implements Application.ActivityLifecycleCallbacks {

    public CaptureFragmentService(RumOptions config, SessionContext sessionContext) {
        super(config, sessionContext, null);
    }

    @Override
    public String captureName() {
        return "fragment";
    }

    @Override
    public String captureType() {
        return "view";
    }

    @Override
    public void onInstall(CaptureConfig option) {
        // Only activities created after this call get the fragment callbacks; an activity already
        // running at install time is not reached.
        application().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onUninstall(CaptureConfig option) {
        // From here on, newly created activities get no fragment callbacks.
        application().unregisterActivityLifecycleCallbacks(this);
    }

    private Application application() {
        // Going through getApplicationContext lets options hold any context, but the cast requires
        // that the application context is an Application.
        return (Application) options.context.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activities not built on FragmentActivity have no support FragmentManager and are
        // skipped. Each one that qualifies gets its own new CaptureFragmentAndroidX.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(new CaptureFragmentAndroidX(), true);
        }
    }

    /**
     * The remaining callbacks are required by the interface and left empty.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
