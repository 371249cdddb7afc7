/*
 * Tests CaptureSetting's custom events, logs and exceptions: the fields each report carries, how
 * config extra info merges into properties, the defaults for a missing name or level, and which
 * reports need their capture service installed.
 */
package com.tordenix.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordenix.rum.android.sdk.config.RumConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.capture.custom.CustomSetting;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomSettingTest {

    /**
     * Stops the SDK and clears the shared extra-info map, so no test leaks config properties into
     * the next.
     */
    @After
    public void tearDown() {
        Sdk.stop();
        RumConfig.Holder.getInstance().customExtraInfo.clear();
    }

    @Test
    public void customEventMergesConfigExtraInfoUnderTheCallers() throws Exception {
        Sdk.start("custom_event");
        RumConfig.Holder.getInstance().customExtraInfo.put("app", "config");
        RumConfig.Holder.getInstance().customExtraInfo.put("shared", "config");

        // Config extra info supplies the base properties and the caller's map overrides it on a
        // shared key, so "shared" ends as "caller" while "app" stays "config".
        CustomSetting.setCustomEvent("checkout", "42", "shop", "snap", Collections.singletonMap("shared", "caller"));

        JSONObject event = Sdk.events("checkout").get(0);
        assertEquals("custom", event.getString("event_type"));
        assertEquals("checkout", event.getString("custom.name"));
        assertEquals("42", event.getString("custom.value"));
        assertEquals("shop", event.getString("custom.group"));
        assertEquals("event", event.getString("custom.type"));
        // Properties arrive as a JSON string and are parsed before reading.
        JSONObject properties = new JSONObject(event.getString("properties"));
        assertEquals("config", properties.getString("app"));
        assertEquals("caller", properties.getString("shared"));

        RumConfig.Holder.getInstance().customExtraInfo.clear();
        // With no extra info and a null caller map, properties are null rather than an empty
        // object.
        CustomSetting.setCustomEvent("plain", null, null, null, null);
        assertTrue(Sdk.events("plain").get(0).isNull("properties"));
    }

    @Test
    public void customLogFillsNameAndLevelDefaults() throws Exception {
        Sdk.start("custom_log");

        // A null name becomes "default" and an empty level becomes "info".
        CustomSetting.setCustomLog("disk almost full", null, "", null, null);
        CustomSetting.setCustomLog("retrying", "network", "warn", null, Collections.singletonMap("try", 2));

        JSONObject log = Sdk.events("default").get(0);
        assertEquals("default", log.getString("custom.name"));
        assertEquals("info", log.getString("custom.log_level"));
        assertEquals("disk almost full", log.getString("custom.log_content"));
        assertEquals("log", log.getString("custom.type"));
        JSONObject named = Sdk.events("network").get(0);
        assertEquals("warn", named.getString("custom.log_level"));
        // When extra info is empty, the caller's map alone becomes the properties.
        assertEquals(2, new JSONObject(named.getString("properties")).getInt("try"));
    }

    @Test
    public void exceptionsAreAlwaysReportedAndCustomOnesOnlyWhileOn() throws Exception {
        // No custom service is covered, yet Java and Flutter exceptions are still reported; only
        // the custom exception waits for custom_crash.
        Sdk.start();
        CustomSetting.reportException("NullPointerException", "java", "npe", "at Main");
        CustomSetting.reportFlutterException("StateError", "bad state", "#0 main");
        CustomSetting.reportCustomException("PaymentError", "declined", "card expired");

        assertEquals("java", Sdk.events("NullPointerException").get(0).getString("exception.subtype"));
        JSONObject flutter = Sdk.events("StateError").get(0);
        assertEquals("flutter", flutter.getString("exception.subtype"));
        // For a Flutter exception the second argument is the cause and the third the stack.
        assertEquals("bad state", flutter.getString("exception.caused_by"));
        assertEquals("#0 main", flutter.getString("exception.stack"));
        assertTrue(Sdk.events("declined").isEmpty());

        Sdk.start("custom_crash");
        CustomSetting.reportCustomException("PaymentError", "declined", "card expired");
        JSONObject custom = Sdk.events("declined").get(0);
        // A custom exception has type "custom", takes its name from the first argument and its
        // stack from the third.
        assertEquals("custom", custom.getString("exception.type"));
        assertEquals("PaymentError", custom.getString("exception.name"));
        assertEquals("card expired", custom.getString("exception.stack"));
    }

    @Test
    public void customCapturesReportNothingWhileTheirServiceIsOff() throws Exception {
        // Zero sample rates keep all three custom services off, and after stop nothing is
        // installed at all, so neither round of reports may emit anything.
        RumOptions options = Sdk.options("custom_event", "custom_log", "custom_crash");
        for (String name : options.remoteConfig.captureConfigs.keySet()) {
            options.remoteConfig.captureConfigs.get(name).sampleRate = 0d;
        }
        Sdk.start(options);
        report();
        Sdk.stop();
        report();

        assertTrue(Sdk.events("event").isEmpty());
        assertTrue(Sdk.events("log").isEmpty());
        assertTrue(Sdk.events("crash").isEmpty());
    }

    /**
     * One report of each custom kind, looked up afterwards under event, log and crash.
     */
    private static void report() {
        CustomSetting.setCustomEvent("event", null, null, null, null);
        CustomSetting.setCustomLog("content", "log", null, null, null);
        CustomSetting.reportCustomException("type", "crash", null);
    }
}
