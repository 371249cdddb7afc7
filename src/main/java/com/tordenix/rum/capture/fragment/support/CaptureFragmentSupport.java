/*
 * Maps fragment lifecycle events onto view tracking. The tracked callbacks derive a per-instance
 * key from the class name plus the identity hash. Pre-attach and view-created pass it to this
 * listener's own FragmentTracker. Resume and pause start and stop a ViewTracker view under that
 * key, and destroy sends the tracker the context alone. Every other override only forwards to
 * super.
 */
package com.tordenix.rum.capture.fragment.support;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tordenix.rum.android.sdk.view.FragmentTracker;
import com.tordenix.rum.android.sdk.view.ViewTracker;

public class CaptureFragmentSupport extends FragmentManager.FragmentLifecycleCallbacks {
    public static final String TAG = "CaptureFragmentSupport";
    /**
     * One tracker per listener instance; a second registered listener would keep separate state.
     */
    public final FragmentTracker tracker = new FragmentTracker();

    private String generateUniqueKey(String fragmentName, Fragment fragment) {
        // One instance always yields the same key across its callbacks, while two instances of one
        // class differ by their identity hash, for example "ListFragment_fragment_" plus that
        // number.
        return fragmentName + "_fragment_" + System.identityHashCode(fragment);
    }


    private String getFragmentName(Fragment fragment) {
        // Anonymous classes have an empty simple name, so their binary name such as "Outer$1" is
        // used instead.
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
        // No key is passed on destroy, only the fragment's context.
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
        // Must build the key the same way as onFragmentResumed, or the stop would not find the
        // started view.
        ViewTracker.getInstance().stopView(fragmentKey);
    }

    @Override
    public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        super.onFragmentPreAttached(fm, f, context);
        String fragmentName = getFragmentName(f);
        String fragmentKey = generateUniqueKey(fragmentName, f);
        // Uses the fragment's own context instead of the context argument.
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
        // The class name is the view name and "fragment" the type; the key pairs this start with
        // the stop in onFragmentPaused.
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
        // The key matches the one sent at pre-attach, letting the tracker join both calls for the
        // same instance.
        tracker.onViewCreated(f.getContext(), fragmentKey);
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
    }
}
