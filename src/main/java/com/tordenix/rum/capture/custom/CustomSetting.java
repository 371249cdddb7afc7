/*
 * Builds custom event, custom log and exception records as flat key/value maps and hands them to
 * EventReporter. The event and log paths first check their feature switch. They then merge extra
 * info from RumConfig with the caller's extra info and serialize the result to a JSON string under
 * "properties". The exception paths send fixed exception fields, and only reportCustomException
 * checks a feature switch.
 */
package com.tordenix.rum.capture.custom;

import android.text.TextUtils;

import com.tordenix.rum.android.sdk.config.RumConfig;
import com.tordenix.rum.android.sdk.event.EventReporter;
import com.tordenix.rum.android.sdk.feature.CustomEventFeature;
import com.tordenix.rum.android.sdk.feature.CustomExceptionFeature;
import com.tordenix.rum.android.sdk.feature.CustomLogFeature;
import com.tordenix.rum.android.sdk.log.Logger;
import com.tordenix.rum.android.sdk.util.TimeUtils;
import com.tordenix.rum.android.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomSetting {

    /**
     * Not final, so the tag used in buildExtraInfoJson's error log can be reassigned.
     */
    public static String TAG = "CustomSetting";

    /**
     * customName serves both as the name passed to EventReporter and as the "custom.name" value.
     * When the custom event feature is off, nothing is merged or sent.
     */
    public static void setCustomEvent(@NotNull final String customName, final String customValue, final String customGroup, final String customSnapshots, final Map<String, Object> customExtraInfo) {
        if (!CustomEventFeature.isEnabled()) {
            Logger.log("AlibabaCloudRUM", "<setCustomEvent> feature is disabled");
            return;
        }

        Map<String, Object> customExtraInfoFromApi = RumConfig.Holder.getInstance().getCustomExtraInfo();

        HashMap<String, Object> finalCustomExtraInfo = new HashMap<>();
        // Configured extra info is copied first and per-call extra info second, so the caller wins
        // on a shared key: config {a=1, b=2} plus call {b=3} gives {a=1, b=3}.
        if (customExtraInfoFromApi != null) {
            finalCustomExtraInfo.putAll(customExtraInfoFromApi);
        }
        if (customExtraInfo != null) {
            finalCustomExtraInfo.putAll(customExtraInfo);
        }

        // An empty merge is passed on as null rather than as an empty map.
        final Map<String, Object> finalExtraInfo = finalCustomExtraInfo.isEmpty() ? null : finalCustomExtraInfo;

        final String finalCustomExtraInfoJsonStr = buildExtraInfoJson(finalExtraInfo);
        // Logs the per-call extra info as given, not the merged map.
        Logger.debug("AlibabaCloudRUM", "<setCustomEvent> custom.name: %s, custom.value: %s, custom.group: %s, custom.snapshots: %s, custom.extra: %s", customName, customValue, customGroup, customSnapshots, customExtraInfo);
        EventReporter.report(customName, new HashMap<String, Object>() {{
            put("timestamp", TimeUtils.timestamp());
            put("event_type", "custom");
            put("custom.name", customName);
            put("custom.value", customValue);
            put("custom.group", customGroup);
            put("custom.snapshots", customSnapshots);
            put("custom.parent_type", "event");
            put("custom.type", "event");
            put("properties", finalCustomExtraInfoJsonStr);
        }});
        Logger.debug("AlibabaCloudRUM", "<setCustomEvent> end");
    }

    public static void setCustomLog(@NotNull final String customLogContent, String customName, final String customLogLevel,
                                    final String customSnapshots, final Map<String, Object> customExtraInfo) {
        if (!CustomLogFeature.isEnabled()) {
            return;
        }
        // TextUtils.isEmpty is true for null and "", so either one falls back to "default". The
        // log level falls back to "info" the same way.
        final String finalCustomName = TextUtils.isEmpty(customName) ? "default" : customName;
        final String finalCustomLogLevel = TextUtils.isEmpty(customLogLevel) ? "info" : customLogLevel;

        // Same merge as setCustomEvent: configured keys first, and per-call keys override them.
        Map<String, Object> customExtraInfoFromApi = RumConfig.Holder.getInstance().getCustomExtraInfo();

        HashMap<String, Object> finalCustomExtraInfo = new HashMap<>();
        if (customExtraInfoFromApi != null) {
            finalCustomExtraInfo.putAll(customExtraInfoFromApi);
        }
        if (customExtraInfo != null) {
            finalCustomExtraInfo.putAll(customExtraInfo);
        }

        final Map<String, Object> finalExtraInfo = finalCustomExtraInfo.isEmpty() ? null : finalCustomExtraInfo;
        final String finalCustomExtraInfoJsonStr = buildExtraInfoJson(finalExtraInfo);
        // Unlike custom events, log records carry no value or group keys but add level and
        // content.
        EventReporter.report(finalCustomName, new HashMap<String, Object>() {{
            put("timestamp", TimeUtils.timestamp());
            put("event_type", "custom");
            put("custom.name", finalCustomName);
            put("custom.snapshots", customSnapshots);
            put("custom.parent_type", "log");
            put("custom.type", "log");
            put("custom.log_level", finalCustomLogLevel);
            put("custom.log_content", customLogContent);
            put("properties", finalCustomExtraInfoJsonStr);
        }});
    }

    /**
     * Fixes the subtype to "flutter" and passes the other arguments through unchanged.
     */
    public static void reportFlutterException(String type, String causedBy, String stacktrace) {
        reportException(type, "flutter", causedBy, stacktrace);
    }

    /**
     * No feature switch is checked here. The type "crash" and escaped false are fixed, and
     * causedBy fills both message and caused_by.
     */
    public static void reportException(final String type, final String subType, final String causedBy, final String stacktrace) {
        EventReporter.report(type, new HashMap<String, Object>(){
            {
                put("timestamp", TimeUtils.timestamp());
                put("event_type", "exception");
                put("exception.escaped", false);
                put("exception.type", "crash");
                put("exception.subtype", subType);
                put("exception.name", type);
                put("exception.message", causedBy);
                put("exception.caused_by", causedBy);
                put("exception.stack", stacktrace);
            }
        });
    }

    /**
     * crashName becomes the report name, the message and caused_by. type goes to exception.name
     * and crashMessage to exception.stack.
     */
    public static void reportCustomException(final String type, final String crashName, final String crashMessage) {
        if (!CustomExceptionFeature.isEnabled()) {
            return;
        }
        EventReporter.report(crashName, new HashMap<String, Object>(){
            {
                put("timestamp", TimeUtils.timestamp());
                put("event_type", "exception");
                put("custom.type", "exception");

                put("exception.escaped", false);
                put("exception.type", "custom");
                put("exception.name", type);
                put("exception.message", crashName);

                put("exception.caused_by", crashName);
                put("exception.stack", crashMessage);
            }
        });
    }

    /**
     * Returns null both when Utils.toJson yields null and when it throws JSONException, which is
     * logged. Otherwise it returns the JSON text.
     */
    public static String buildExtraInfoJson(Map<String, Object> extraInfo) {
        try {
            JSONObject extraInfoJson = Utils.toJson(extraInfo);
            if (extraInfoJson == null) {
                return null;
            } else {
                return extraInfoJson.toString();
            }
        } catch (JSONException e) {
            Logger.error(TAG, "getFinalCustomExtraInfoString JSONException " + e.getMessage());
            return null;
        }
    }

}
