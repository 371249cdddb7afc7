/*
 * Wraps a try-with-resources block in a named system trace section; nested sections close
 * innermost first.
 */
package telemetry;

import android.os.Trace;

public final class TraceSection implements AutoCloseable {
    public TraceSection(String str) {
        Trace.beginSection(str);
    }

    @Override
    public final void close() {
        Trace.endSection();
    }
}
