package com.tordenix.rum.android.sdk.session;

import java.util.UUID;

/**
 * Creating one starts a new session with a random id, which becomes SessionManager.sessionId.
 */
public class SessionContext {
    public final String sessionId;

    public SessionContext() {
        sessionId = UUID.randomUUID().toString();
        SessionManager.sessionId = sessionId;
    }
}
