package com.tordenix.rum;

import com.tordenix.rum.android.sdk.capture.CaptureManager;
import com.tordenix.rum.android.sdk.captureservice.CaptureService;
import com.tordenix.rum.android.sdk.config.CaptureConfig;
import com.tordenix.rum.android.sdk.config.RemoteConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Sets the SDK up as an app does, and reads what it reported from the Android log. */
public final class Sdk {

    public static RumOptions options(String... captureNames) {
        RumOptions options = new RumOptions(RuntimeEnvironment.getApplication());
        options.remoteConfig = config(captureNames);
        return options;
    }

    /** Options covering the given captures, a new session, and installAll. */
    public static CaptureManager start(String... captureNames) {
        return start(options(captureNames));
    }

    public static CaptureManager start(RumOptions options) {
        CaptureManager manager = new CaptureManager(options, new SessionContext());
        manager.installAll();
        return manager;
    }

    public static RemoteConfig config(String... captureNames) {
        RemoteConfig config = new RemoteConfig();
        config.captureConfigs = new HashMap<>();
        for (String name : captureNames) {
            config.captureConfigs.put(name, new CaptureConfig());
        }
        return config;
    }

    /** Leaves no service installed for the next test, since their switches are static. */
    public static void stop() {
        if (CaptureManager.getInstance() != null) {
            CaptureManager.getInstance().uninstallAll();
        }
    }

    public static Set<String> installed(CaptureManager manager) {
        Set<String> names = new TreeSet<>();
        for (CaptureService service : manager.services.values()) {
            if (service.isInstalled()) {
                names.add(service.captureName());
            }
        }
        return names;
    }

    /** The attributes of each event of that name, in the order reported. */
    public static List<JSONObject> events(String name) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            JSONObject event = new JSONObject(item.msg);
            if (event.getString("name").equals(name)) {
                events.add(event.getJSONObject("attributes"));
            }
        }
        return events;
    }
}
