package com.tordenix.rum.android.sdk.session;

public final class SessionManager {
    /** Id of the current session, set by each new SessionContext. */
    public static volatile String sessionId;
}
