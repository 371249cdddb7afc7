/*
 * Process-wide sender that logs one method-invocation record per report call through a telemetry
 * logging client. getInstance creates the single instance lazily using double-checked locking.
 * report sends only while no suppression is active, and the FailureListener attached to each send
 * starts suppression by writing lastReportTime.
 */
package telemetry;

import android.content.Context;
import android.os.SystemClock;

import annotation.TestVisible;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;

import com.google.android.gms.common.internal.TelemetryLogging;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public final class TelemetryReporter {
    /**
     * volatile so that the second check in getInstance hands other threads a fully built instance.
     */
    public static volatile TelemetryReporter instance;
    public static final Object lock = new Object();

    @TestVisible
    public final AtomicLong lastReportTime = new AtomicLong(-1);
    public final TelemetryLoggingClient client;

    public TelemetryReporter(Context context) {
        this.client = Objects.requireNonNull(TelemetryLogging.getClient(context, TelemetryLoggingOptions.builder().setApi("module:cronet_dynamite").build()));
    }

    public static TelemetryReporter getInstance(Context context) {
        // Only the first context passed is used; later calls return the existing reporter whatever
        // context they pass.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TelemetryReporter(context);
                }
            }
        }
        return instance;
    }

    public final synchronized void report(int methodId, int status, long startTime, long endTime, int durationMillis) {
        // Nothing is sent within 30 minutes of a report that failed with code 24.
        if (this.lastReportTime.get() == -1 || SystemClock.uptimeMillis() - this.lastReportTime.get() > 1800000) {
            this.client.log(new TelemetryData(0, Arrays.asList(new MethodInvocation(methodId, status, -1, startTime, endTime, null, null, 368, durationMillis)))).addOnFailureListener(new FailureListener(this));
        }
    }
}
