/*
 * Turns fragment lifecycle callbacks into view tracking calls. Each tracked callback builds a key
 * from the fragment's class name and identity hash. Pre-attach and view-created send that key to
 * this listener's FragmentTracker. Resume starts a ViewTracker view and pause stops it by the same
 * key, while destroy passes only the context. The remaining overrides just call super.
 */
package com.tordenix.rum.capture.fragment.androidx;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tordenix.rum.android.sdk.view.FragmentTracker;
import com.tordenix.rum.android.sdk.view.ViewTracker;

public class CaptureFragmentAndroidX extends FragmentManager.FragmentLifecycleCallbacks {
    public static final String TAG = "CaptureFragmentAndroidX";
    /**
     * Each listener instance owns its tracker, so keys stored here are seen only through this
     * listener's callbacks.
     */
    public final FragmentTracker tracker = new FragmentTracker();

    private String generateUniqueKey(String fragmentName, Fragment fragment) {
        // The identity hash separates instances of one class and stays the same for one instance
        // across callbacks, giving for example "HomeFragment_fragment_" followed by that number.
        return fragmentName + "_fragment_" + System.identityHashCode(fragment);
    }

    private String getFragmentName(Fragment fragment) {
        // getSimpleName is empty for anonymous classes, so those fall back to the binary name,
        // such as "Outer$1".
        String fragmentName = fragment.getClass().getSimpleName();
        if (!fragmentName.isEmpty()) {
            return fragmentName;
        }
        return fragment.getClass().getName();
    }

    @Override
    public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        super.onFragmentAttached(fm, f, context);
    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDestroyed(fm, f);
        // Only the context is passed here; no fragment key reaches the tracker on destroy.
        tracker.onDestroyed(f.getContext());
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDetached(fm, f);

    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentPaused(fm, f);
        String fragmentName = getFragmentName(f);
        String fragmentKey = generateUniqueKey(fragmentName, f);
        // The key is rebuilt exactly as in onFragmentResumed, so this stop matches that start for
        // the same instance.
        ViewTracker.getInstance().stopView(fragmentKey);
    }

    @Override
    public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        super.onFragmentPreAttached(fm, f, context);
        String fragmentName = getFragmentName(f);
        String fragmentKey = generateUniqueKey(fragmentName, f);
        // Reads the context from the fragment rather than from the context argument.
        tracker.onPreAttached(f.getContext(), fragmentKey);
    }

    @Override
    public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        super.onFragmentPreCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentResumed(fm, f);
        String fragmentName = getFragmentName(f);
        String fragmentKey = generateUniqueKey(fragmentName, f);
        // Starts a view named after the class with type "fragment"; the key lets onFragmentPaused
        // end this exact instance.
        ViewTracker.getInstance().startView(fragmentName, "fragment", fragmentKey);
    }

    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentStarted(fm, f);
    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentStopped(fm, f);
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        String fragmentName = getFragmentName(f);
        String fragmentKey = generateUniqueKey(fragmentName, f);
        // Uses the same key as pre-attach, so the tracker can pair both calls for one fragment
        // instance.
        tracker.onViewCreated(f.getContext(), fragmentKey);
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
    }
}
