/*
 * Makes one call with the stored context and settles the TaskCompletionSource: it sets a null
 * result if the call returns, or the thrown exception if the call fails.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ProviderInstallTask implements Runnable {
  public final TaskCompletionSource callback;
  public final Context context;

  public ProviderInstallTask(Context context, TaskCompletionSource callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  public final void run() {
    try {
      com.google.android.gms.net.a_2.c(this.context);
      this.callback.setResult(null);
    } catch (Exception e) {
      this.callback.setException(e);
    }
  }
}
