/*
 * Shared timer for views opened and closed by key. startView stores the name, type and a monotonic
 * start under the key. stopView removes that entry, turns the elapsed nanoseconds into
 * milliseconds, and reports a "view" event stamped with wall-clock time and the current
 * SessionManager id.
 */
package com.tordenix.rum.android.sdk.view;

import com.tordenix.rum.android.sdk.event.EventReporter;
import com.tordenix.rum.android.sdk.session.SessionManager;
import com.tordenix.rum.android.sdk.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times views from startView to stopView under a key and reports each as a "view" event.
 */
public class ViewTracker {
    public static final ViewTracker INSTANCE = new ViewTracker();

    /**
     * Concurrent map, so a start and its stop may run on different threads; starting again under
     * an open key replaces the earlier start.
     */
    public final Map<String, OpenView> openViews = new ConcurrentHashMap<>();

    public static ViewTracker getInstance() {
        return INSTANCE;
    }

    public void startView(String name, String type, String key) {
        openViews.put(key, new OpenView(name, type, TimeUtils.now()));
    }

    /**
     * A key with no started view reports nothing.
     */
    public void stopView(String key) {
        final OpenView view = openViews.remove(key);
        if (view == null) {
            return;
        }
        // Nanoseconds become whole milliseconds by truncation: 1,234,567,890 ns gives 1234 ms.
        final long duration = (TimeUtils.now() - view.startTime) / 1000 / 1000;
        EventReporter.report("view", new HashMap<String, Object>() {{
            put("timestamp", TimeUtils.timestamp());
            put("session.id", SessionManager.sessionId);
            put("event_type", "view");
            put("view.name", view.name);
            put("view.type", view.type);
            put("view.duration", duration);
        }});
    }

    public static final class OpenView {
        public final String name;
        public final String type;
        public final long startTime;

        public OpenView(String name, String type, long startTime) {
            this.name = name;
            this.type = type;
            this.startTime = startTime;
        }
    }
}
