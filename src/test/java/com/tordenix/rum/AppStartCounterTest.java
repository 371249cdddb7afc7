/*
 * Tests the shared AppStartCounter. A cold start becomes exactly one "app.start" event, and only
 * after markCodeStart and a cold start time. A hot start is reported only when both of its times
 * are nonzero.
 */
package com.tordenix.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordenix.rum.android.sdk.session.SessionContext;
import com.tordenix.rum.capture.core.application.AppStartCounter;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartCounterTest {
    private final AppStartCounter counter = AppStartCounter.getInstance();

    /**
     * The counter is a singleton, so each test begins with a zero cold start time and a cleared
     * code start.
     */
    @Before
    public void reset() {
        counter.coldStartTime = 0;
        counter.resetCodeStartTime();
    }

    @Test
    public void coldStartIsReportedOnceThenCleared() throws Exception {
        // Creating the session sets the global session id that the event must carry.
        SessionContext session = new SessionContext();
        counter.markCodeStart();
        // 2,500,000,000 ns is expected back as 2500 ms. The second upload finds the time reset to
        // 0 and reports nothing.
        counter.setColdStartTime(2_500_000_000L);

        counter.uploadColdStart();
        counter.uploadColdStart();

        List<JSONObject> starts = Sdk.events("app.start");
        assertEquals(1, starts.size());
        assertEquals("cold_launch", starts.get(0).getString("application.state"));
        assertEquals(2500, starts.get(0).getLong("application.duration"));
        assertEquals(session.sessionId, starts.get(0).getString("session.id"));
        assertEquals(0, counter.coldStartTime);
    }

    @Test
    public void startsAreReportedOnlyWhenBothTimesAreSet() throws Exception {
        // markCodeStart is never called here, so the cold upload reports nothing and keeps its
        // time. A zero in either hot-start argument also suppresses the event.
        counter.setColdStartTime(1_000_000_000L);
        counter.uploadColdStart();
        counter.uploadHotStart(300_000_000L, 0);
        counter.uploadHotStart(0, 1_000_000_000L);
        assertTrue(Sdk.events("app.start").isEmpty());

        // 300,000,000 ns becomes 300 ms.
        counter.uploadHotStart(300_000_000L, 1_000_000_000L);
        JSONObject hot = Sdk.events("app.start").get(0);
        assertEquals("hot_launch", hot.getString("application.state"));
        assertEquals(300, hot.getLong("application.duration"));
        assertEquals(1_000_000_000L, counter.coldStartTime);
    }
}
