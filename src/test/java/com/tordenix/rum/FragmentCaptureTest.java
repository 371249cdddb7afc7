/*
 * Checks fragment screen capture under Robolectric by setting up an activity, adding a fragment
 * synchronously, tearing the activity down and reading back the view events that Sdk.events finds
 * in the log. One test expects a load event and then a view event for a shown fragment. The other
 * expects no events when fragment capture was never configured, or was installed and then
 * uninstalled before the fragment appeared. tearDown calls Sdk.stop so no installed service
 * carries over to the next test.
 */
package com.tordenix.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentCaptureTest {

    /**
     * Returns a bare FrameLayout, so the fragment has a view to create without needing any layout
     * resource.
     */
    public static class HomeFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @After
    public void tearDown() {
        Sdk.stop();
    }

    private static void showAndHideFragment() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment before the activity is paused, so the fragment is fully
        // shown before it is torn down along with the activity.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeFragment()).commitNow();
        controller.pause().stop().destroy();
    }

    @Test
    public void shownFragmentReportsItsLoadTimeAndView() throws Exception {
        Sdk.start("fragment");
        showAndHideFragment();

        List<JSONObject> views = Sdk.events("view");
        // Exactly two events are expected, in order: the first carries the load time and a key
        // built from the fragment's class name, the second carries the view's name and duration.
        assertEquals(2, views.size());
        JSONObject load = views.get(0);
        assertEquals("fragment", load.getString("view.type"));
        assertTrue(load.getString("view.key").startsWith("HomeFragment_fragment_"));
        assertTrue(load.getLong("view.loading_time") >= 0);
        JSONObject view = views.get(1);
        assertEquals("HomeFragment", view.getString("view.name"));
        assertEquals("fragment", view.getString("view.type"));
        assertTrue(view.getLong("view.duration") >= 0);
    }

    @Test
    public void fragmentsAreNotTrackedWhileTheServiceIsOff() throws Exception {
        Sdk.start("view");
        showAndHideFragment();
        // Fragment capture is configured here and then uninstalled straight away by Sdk.stop, so
        // the second fragment must go unreported just like the first, which was shown while only
        // view capture was configured.
        Sdk.start("fragment");
        Sdk.stop();
        showAndHideFragment();

        assertTrue(Sdk.events("view").isEmpty());
    }
}
