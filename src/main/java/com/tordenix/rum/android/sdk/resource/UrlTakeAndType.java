package com.tordenix.rum.android.sdk.resource;

/**
 * Whether a URL's requests get trace headers, and of which type.
 */
public class UrlTakeAndType {
    public boolean shouldTake;
    public String type;
}
