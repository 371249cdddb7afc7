/*
 * Runs the capture SDK end to end inside a Robolectric test. It builds options whose remote config
 * names five capture services, ties a CaptureManager to a ConfigManager as its listener, installs
 * everything and prints which services are installed. It then sends two requests to a local
 * MockWebServer through an OkHttpClient from CaptureOkHttp3Service, makes custom event, log and
 * exception calls, uploads a cold start, and shows a fragment in a throwaway activity. Between the
 * two requests an empty RemoteConfig goes through the ConfigManager. At the end it prints every
 * line logged under the EventReporter tag.
 */
package example;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tordenix.rum.android.sdk.capture.CaptureManager;
import com.tordenix.rum.android.sdk.capture.okhttp.CaptureOkHttp3Service;
import com.tordenix.rum.android.sdk.captureservice.CaptureService;
import com.tordenix.rum.android.sdk.config.CaptureConfig;
import com.tordenix.rum.android.sdk.config.RemoteConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;
import com.tordenix.rum.capture.core.application.AppStartCounter;
import com.tordenix.rum.capture.custom.CustomSetting;
import com.tordenix.rum.config.ConfigManager;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's part of using the capture SDK, run under Robolectric as the Android host. It asserts
 * nothing: it prints the events that the SDK reported and the services installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureExample {

    /**
     * Its view is a single TextView built in code, so no layout resource is needed to show it.
     */
    public static class HomeFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setText("Home");
            return text;
        }
    }

    @Test
    public void run() throws Exception {
        // RumOptions keeps this as its context, and the fragment service later casts its
        // application context to Application.
        Application app = RuntimeEnvironment.getApplication();
        RumOptions options = new RumOptions(app);
        options.remoteConfig = new RemoteConfig();
        options.remoteConfig.captureConfigs = new HashMap<>();
        // Each of these names gets a CaptureConfig with the default sample rate of 1.0, which
        // isEnabled counts as on. A name left out here, such as "okhttp2", gets null from
        // RemoteConfig.getCaptureConfig.
        for (String name : new String[] {"okhttp3", "fragment", "custom_event", "custom_log", "custom_crash"}) {
            options.remoteConfig.captureConfigs.put(name, new CaptureConfig());
        }
        CaptureManager captureManager = new CaptureManager(options, new SessionContext());
        ConfigManager configManager = new ConfigManager();
        // Registering the manager ties it to the update pushed near the end of the run.
        configManager.addListener(captureManager);
        captureManager.installAll();
        System.out.println("Installed: " + installed(captureManager));

        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port; server.url later builds URLs with whatever port
        // was chosen.
        server.start(InetAddress.getLoopbackAddress(), 0);
        // MockWebServer hands queued responses out in order, so the first call reads "first" and
        // the second reads "second".
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        // Both requests go through this one client, built by CaptureOkHttp3Service from a plain
        // builder.
        OkHttpClient client = CaptureOkHttp3Service.injectInterceptor(new OkHttpClient.Builder());
        call(client, server);

        // One call of each custom kind, matching the three "custom_*" names given a config above.
        CustomSetting.setCustomEvent("checkout", "42", "shop", null, Collections.singletonMap("cart", 3));
        CustomSetting.setCustomLog("cart saved", "cart", "info", null, null);
        CustomSetting.reportCustomException("PaymentError", "payment declined", "card expired");

        AppStartCounter.getInstance().markCodeStart();
        // A fixed cold start value is set before the upload, so the run reports a known number.
        AppStartCounter.getInstance().setColdStartTime(850_000_000L);
        AppStartCounter.getInstance().uploadColdStart();

        // setup() drives the activity through create, start and resume; commitNow adds the
        // fragment at once rather than on a later main-loop pass, so it exists before the teardown
        // below.
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new HomeFragment()).commitNow();
        activity.get().finish();
        activity.pause().stop().destroy();

        // captureConfigs is left null here, so getCaptureConfig returns null for every service;
        // the next print shows which services stay installed after it.
        configManager.update(new RemoteConfig());
        System.out.println("Installed after a config with no capture configs: " + installed(captureManager));
        // This second request happens after the config change and is served the queued "second"
        // response.
        call(client, server);
        server.shutdown();

        System.out.println("Events reported:");
        // EventReporter writes each event as one INFO line under this tag, and Robolectric's
        // ShadowLog keeps those lines, so this prints every event in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            System.out.println("  " + item.msg);
        }
    }

    private static void call(OkHttpClient client, MockWebServer server) throws Exception {
        // try-with-resources closes the response and frees its connection; string() reads the
        // whole body before that.
        try (Response response = client.newCall(new Request.Builder().url(server.url("/cart")).build()).execute()) {
            System.out.println("GET /cart -> " + response.code() + " " + response.body().string());
        }
    }

    /**
     * The TreeSet sorts the names, so the printed order does not depend on the order of the
     * services map.
     */
    private static Set<String> installed(CaptureManager manager) {
        Set<String> names = new TreeSet<>();
        for (CaptureService service : manager.services.values()) {
            if (service.isInstalled()) {
                names.add(service.captureName());
            }
        }
        return names;
    }
}
