/*
 * Converts a string-keyed map into a JSONObject, passing each value through JSONObject.wrap; a
 * null map yields null, not an empty object.
 */
package com.tordenix.rum.android.sdk.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {

    public static JSONObject toJson(Map<String, Object> map) throws JSONException {
        if (map == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
        return json;
    }
}
