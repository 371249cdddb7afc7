/*
 * Receives activity events between attachLifecycle, which takes the activity reference and its
 * Lifecycle, and detachLifecycle. The events are results, permission results, new intents, state
 * saving and restoring, and user leave hints. Result and permission callbacks return a boolean to
 * the caller, and release ends the dispatcher's use.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import annotation.MaybeNull;
import annotation.NeverNull;

import embedding.AppComponent;

public interface ActivityEventDispatcher {
    void attachLifecycle(@NeverNull AppComponent<Activity> reference, @NeverNull Lifecycle lifecycle);

    void detachLifecycle();

    boolean onActivityResult(int requestCode, int resultCode, @MaybeNull Intent intent);

    void onNewIntent(@NeverNull Intent intent);

    void onRestoreInstanceState(@MaybeNull Bundle bundle);

    void onSaveInstanceState(@NeverNull Bundle bundle);

    boolean onRequestPermissionsResult(int requestCode, @NeverNull String[] permissions, @NeverNull int[] grantResults);

    void onUserLeaveHint();

    void release();
}
