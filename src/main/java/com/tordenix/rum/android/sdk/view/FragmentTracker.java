package com.tordenix.rum.android.sdk.view;

import android.content.Context;

import com.tordenix.rum.android.sdk.event.EventReporter;
import com.tordenix.rum.android.sdk.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Times each fragment's load, from pre-attach to view creation, per context and fragment key.
 */
public class FragmentTracker {
    public final Map<Context, Map<String, Long>> startTimes = new HashMap<>();

    public void onPreAttached(Context context, String key) {
        Map<String, Long> keys = startTimes.get(context);
        if (keys == null) {
            keys = new HashMap<>();
            startTimes.put(context, keys);
        }
        keys.put(key, TimeUtils.now());
    }

    /**
     * Reports one "view" event with the loading time; a key that was not pre-attached reports
     * nothing.
     */
    public void onViewCreated(Context context, final String key) {
        Map<String, Long> keys = startTimes.get(context);
        final Long start = keys == null ? null : keys.remove(key);
        if (start == null) {
            return;
        }
        EventReporter.report("view", new HashMap<String, Object>() {{
            put("event_type", "view");
            put("view.type", "fragment");
            put("view.key", key);
            put("view.loading_time", (TimeUtils.now() - start) / 1000 / 1000);
        }});
    }

    public void onDestroyed(Context context) {
        startTimes.remove(context);
    }
}
