/*
 * Times one operation from construction to close and reports it through the shared
 * TelemetryReporter with probability sampleRate. The status starts as an error and becomes success
 * only if markSuccess runs before close, so an exception thrown inside a try-with-resources block
 * is reported as an error.
 */
package telemetry;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.concurrent.ThreadLocalRandom;

public final class TelemetrySample implements AutoCloseable {

    public final Context context;
    public final int methodId;
    public final float sampleRate;
    public final long startUptime;
    public final long startWallTime;

    public int status;

    public TelemetrySample(Context context, int methodId, float sampleRate) {
        this.status = CommonStatusCodes.ERROR;
        this.methodId = methodId;
        this.context = context;
        this.sampleRate = sampleRate;
        this.startWallTime = System.currentTimeMillis();
        this.startUptime = SystemClock.uptimeMillis();
    }

    public final void markSuccess() {
        this.status = CommonStatusCodes.SUCCESS;
    }

    @Override
    public final void close() {
        TelemetryReporter instance = TelemetryReporter.getInstance(this.context);
        long currentTimeMillis = System.currentTimeMillis();
        // Elapsed time uses uptime, while the reported start and end are wall-clock times.
        // nextFloat returns values in [0, 1), so a sampleRate of 1 reports every sample and 0
        // reports none.
        long elapsed = SystemClock.uptimeMillis() - this.startUptime;
        // Only a random share of the samples, given by sampleRate, is reported.
        if (ThreadLocalRandom.current().nextFloat() < this.sampleRate) {
            instance.report(this.methodId, this.status, this.startWallTime, currentTimeMillis, (int) elapsed);
        }
    }
}
