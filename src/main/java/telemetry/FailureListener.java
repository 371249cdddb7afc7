/*
 * Reacts to a failed telemetry log call. If the failure is an ApiException whose connection result
 * says the API is disabled for this connection, it stamps the reporter's lastReportTime with the
 * current uptime, so report skips sending for the next 30 minutes. Any other failure is ignored.
 */
package telemetry;

import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureListener implements OnFailureListener {
    public final TelemetryReporter telemetry;

    public FailureListener(TelemetryReporter telemetryReporter) {
        this.telemetry = telemetryReporter;
    }

    @Override
    public final void onFailure(Exception exc) {
        ConnectionResult result;
        if ((exc instanceof ApiException) && (result = ((ApiException) exc).getStatus().getConnectionResult()) != null && result.getErrorCode() == ConnectionResult.API_DISABLED_FOR_CONNECTION) {
            this.telemetry.lastReportTime.set(SystemClock.uptimeMillis());
        }
    }
}
