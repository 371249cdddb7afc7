package com.tordenix.rum.android.sdk.event;

import android.util.Log;

import com.tordenix.rum.android.sdk.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where every event of the capture SDK leaves it: one INFO line in the Android log, holding the
 * event's name and attributes as one JSON object.
 */
public final class EventReporter {
    public static final String TAG = "EventReporter";

    public static void report(String name, Map<String, Object> attributes) {
        try {
            Log.i(TAG, new JSONObject().put("name", name).put("attributes", Utils.toJson(attributes)).toString());
        } catch (JSONException e) {
            Log.e(TAG, "Event " + name + " not reported: " + e.getMessage());
        }
    }
}
