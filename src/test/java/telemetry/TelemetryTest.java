/*
 * Checks the telemetry helpers. TelemetrySample reports through a shadowed TelemetryLogging client
 * that records each call and always fails with the code the test sets. TelemetryReporter holds
 * further reports back after a failure with code 24, until its last report time lies far enough in
 * the past. ProviderInstallTask completes its TaskCompletionSource, and TraceSection opens and
 * closes one trace section. The reporter singleton and the record list are reset before each test,
 * so no hold or count carries over.
 */
package telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLogging;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TelemetryTest.ShadowTelemetryLogging.class, instrumentedPackages = "com.google.android.gms.common.internal")
public class TelemetryTest {
    /**
     * Static because the shadow's getClient is static and builds a new client on each call, so
     * every client records into this one list.
     */
    static final List<TelemetryData> logged = new ArrayList<>();
    static int failureCode;

    /** Hands TelemetryReporter a client that records each log and fails with failureCode. */
    @Implements(TelemetryLogging.class)
    public static class ShadowTelemetryLogging {
        /**
         * Replaces TelemetryLogging.getClient for the package listed in instrumentedPackages. Each
         * log is recorded first and then fails with failureCode through an ApiException task.
         */
        @Implementation
        public static TelemetryLoggingClient getClient(Context context, TelemetryLoggingOptions options) {
            return new TelemetryLoggingClient() {
                @Override
                public Task<Void> log(TelemetryData data) {
                    logged.add(data);
                    return Tasks.forException(new ApiException(new Status(new ConnectionResult(failureCode), "failed")));
                }

                @Override
                public ApiKey<TelemetryLoggingOptions> getApiKey() {
                    return null;
                }
            };
        }
    }

    @Before
    public void reset() {
        // Drops the reporter singleton so each test starts with no hold and a fresh
        // lastReportTime.
        TelemetryReporter.instance = null;
        logged.clear();
    }

    private void closeSample(float sampleRate) {
        TelemetrySample sample = new TelemetrySample(RuntimeEnvironment.getApplication(), 7, sampleRate);
        sample.markSuccess();
        sample.close();
        // Runs the work posted to the main looper, so the log call has happened before the test
        // counts logged.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closedSampleReportsToTheTelemetryClient() {
        failureCode = ConnectionResult.SERVICE_MISSING;
        closeSample(1f);
        closeSample(1f);
        assertEquals(2, logged.size());
        // A sample rate of 0 sends nothing, so the count stays at 2. A failure with
        // SERVICE_MISSING did not stop the second report.
        closeSample(0f);
        assertEquals(2, logged.size());
    }

    @Test
    public void failureWithCode24HoldsReportsBack() {
        failureCode = 24;
        closeSample(1f);
        closeSample(1f);
        assertEquals(1, logged.size());
        // After the code 24 failure the second sample is not logged. Moving lastReportTime back by
        // 1800001 ms lets the next sample through, so the count rises to 2.
        TelemetryReporter.getInstance(null).lastReportTime.addAndGet(-1800001);
        closeSample(1f);
        assertEquals(2, logged.size());
    }

    @Test
    public void providerInstallTaskCompletesItsSource() {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        new ProviderInstallTask(RuntimeEnvironment.getApplication(), done).run();
        assertTrue(done.getTask().isSuccessful());
        assertNull(done.getTask().getResult());

        TaskCompletionSource<Void> failed = new TaskCompletionSource<>();
        // With a null context, run must not throw; the NullPointerException ends up as the failure
        // of the source's task instead.
        new ProviderInstallTask(null, failed).run();
        assertTrue(failed.getTask().getException() instanceof NullPointerException);
    }

    @Test
    public void traceSectionOpensAndClosesOneSection() {
        try (TraceSection section = new TraceSection("load")) {
            // Inside the block the section is the current one. After close it is gone from the
            // open sections and listed among the finished ones.
            assertEquals("load", ShadowTrace.getCurrentSections().peek());
        }
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        assertTrue(ShadowTrace.getPreviousSections().contains("load"));
    }
}
