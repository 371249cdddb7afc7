package com.tordenix.rum.android.sdk.resource;

/**
 * Given by the app through RumOptions: which headers and bodies a resource event keeps.
 */
public interface ResourceDetailProvider {
    boolean shouldKeepHeader(String name);

    boolean shouldKeepBody(String url);
}
