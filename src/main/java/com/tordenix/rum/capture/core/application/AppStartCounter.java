/*
 * Records app start timestamps in one shared instance and turns them into "app.start" events.
 * Callers store values through markCodeStart or the setters, then call uploadColdStart. It reports
 * only when both stored values are above zero, and it clears the cold value so that value is sent
 * once. uploadHotStart reports a duration handed to it rather than stored state. Both upload paths
 * divide by one million before reporting.
 */
package com.tordenix.rum.capture.core.application;

import com.tordenix.rum.android.sdk.event.EventReporter;
import com.tordenix.rum.android.sdk.log.Logger;
import com.tordenix.rum.android.sdk.session.SessionManager;
import com.tordenix.rum.android.sdk.util.TimeUtils;

import java.util.HashMap;

public class AppStartCounter {

    public static final String TAG = "AppStartCounter";
    /**
     * Zero means not set; uploadColdStart sends nothing while either this field or codeStartTime
     * is zero.
     */
    public long coldStartTime = 0;

    public long codeStartTime = 0;

    private AppStartCounter() {
    }

    public static AppStartCounter getInstance() {
        return AppStartCounter.SingletonHolder.getInstance();
    }

    /**
     * INSTANCE is built when SingletonHolder is first initialized, which the JVM does once, so
     * every getInstance call shares one object.
     */
    public static class SingletonHolder {
        public static final AppStartCounter INSTANCE = new AppStartCounter();

        public static AppStartCounter getInstance() {
            return INSTANCE;
        }
    }

    public long getCodeStartTime() {
        return codeStartTime;
    }

    public void markCodeStart() {
        setCodeStartTime(TimeUtils.now());
    }

    public void resetCodeStartTime() {
        codeStartTime = 0;
        Logger.log(TAG, "resetCodeStartTimeline");
    }

    public void setCodeStartTime(long codeStartTime) {
        this.codeStartTime = codeStartTime;
        Logger.log(TAG, "markCodeStartTimeLine");
    }

    public void setColdStartTime(long coldStartTime) {
        this.coldStartTime = coldStartTime;
        Logger.log(TAG, "coldStart: %d", coldStartTime);
    }

    public void uploadColdStart() {
        // codeStartTime only gates the report; its value is never sent. The integer division
        // truncates, so 2,345,678,901 becomes 2345.
        if (coldStartTime > 0 && codeStartTime > 0) {
            Logger.log(TAG, "coldStartUpload: %d", coldStartTime);
            reportAppStartEvent("cold_launch", coldStartTime / 1000 / 1000, null);
            // Only the cold value is cleared, so a repeat call sends nothing until
            // setColdStartTime runs again, while codeStartTime stays set.
            coldStartTime = 0;
        }
    }

    /**
     * The coldStartTime parameter hides the field of that name and serves here only as a gate.
     */
    public void uploadHotStart(long startTime, long coldStartTime) {
        if (startTime > 0 && coldStartTime > 0) {
            Logger.log(TAG, "hotStartUpload: %d", startTime);
            reportAppStartEvent("hot_launch", startTime / 1000 / 1000, null);
        }
    }

    public void reportAppStartEvent(final String applicationState, final Long applicationDuration, final Boolean rumSampled) {
        final String sessionId = SessionManager.sessionId;
        EventReporter.report("app.start", new HashMap<String, Object>(){
            {
                put("timestamp", TimeUtils.timestamp());
                put("session.id", sessionId);
                put("event_type", "application");
                put("application.state", applicationState);
                put("application.duration", applicationDuration);
                // A null rumSampled is reported as true; only an explicit false gives false.
                put("rum.sampled", rumSampled == null || rumSampled);
            }
        });
    }
}
