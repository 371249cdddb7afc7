/*
 * Tests how CaptureManager registers capture services and installs, reconfigures or uninstalls
 * them as options and remote configs change. Sdk helpers build options and configs covering given
 * names, start and stop the SDK, and list installed names. A ConfigManager with the manager as
 * listener delivers the updates. The defaults number 17; TestService adds extra named services
 * that can throw.
 */
package com.tordenix.rum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.capture.CaptureManager;
import com.tordenix.rum.android.sdk.captureservice.CaptureService;
import com.tordenix.rum.android.sdk.config.CaptureConfig;
import com.tordenix.rum.android.sdk.config.RemoteConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.config.ConfigManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureManagerTest {

    /**
     * Test double named by its constructor. When failing, each lifecycle step runs the
     * SwitchConfig step first and then throws, so the state change has already happened when the
     * exception escapes.
     */
    static class TestService extends SwitchConfig {
        final String name;
        final boolean failing;

        TestService(String name, boolean failing) {
            super(null, null, null);
            this.name = name;
            this.failing = failing;
        }

        @Override
        public String captureName() {
            return name;
        }

        @Override
        public String captureType() {
            return "test";
        }

        @Override
        public void install(CaptureConfig config) {
            super.install(config);
            fail();
        }

        @Override
        public void uninstall(CaptureConfig config) {
            super.uninstall(config);
            fail();
        }

        @Override
        public void onCaptureConfigChanged(CaptureConfig config) {
            super.onCaptureConfigChanged(config);
            fail();
        }

        private void fail() {
            if (failing) {
                throw new IllegalStateException(name + " failed");
            }
        }
    }

    /**
     * TreeSet gives sorted failure output; Set equality ignores order, so it matches any set of
     * the same names.
     */
    static Set<String> names(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    /**
     * With the manager as listener, each update first stores the config in RumOptions and then
     * reaches the manager.
     */
    static ConfigManager configManager(CaptureManager manager) {
        ConfigManager configManager = new ConfigManager();
        configManager.addListener(manager);
        return configManager;
    }

    @After
    public void tearDown() {
        Sdk.stop();
    }

    @Test
    public void installAllRegistersTheDefaultsAndInstallsThoseCovered() {
        // The config covers three of the 17 default names, so all 17 are registered but only those
        // three are installed.
        CaptureManager manager = Sdk.start("okhttp3", "fragment", "custom_log");

        assertEquals(names("native_crash", "action", "activity", "fragment", "view", "java_crash", "anr",
                "long_task", "custom_event", "custom_log", "custom_crash", "statechange", "okhttp2", "okhttp3",
                "httpurlconnection", "customResource", "webview"), manager.services.keySet());
        assertEquals(names("custom_log", "fragment", "okhttp3"), Sdk.installed(manager));
    }

    @Test
    public void disabledOptionsInstallNothingAndUninstallOnConfigChange() {
        RumOptions options = Sdk.options("custom_log");
        // Disabled options still register every default but install none. The later updates show
        // the flag is checked again on each config change.
        options.enabled = false;
        CaptureManager manager = Sdk.start(options);
        assertEquals(17, manager.services.size());
        assertTrue(Sdk.installed(manager).isEmpty());

        options.enabled = true;
        ConfigManager configManager = configManager(manager);
        configManager.update(Sdk.config("custom_log"));
        assertEquals(names("custom_log"), Sdk.installed(manager));
        options.enabled = false;
        configManager.update(Sdk.config("custom_log"));
        assertTrue(Sdk.installed(manager).isEmpty());
    }

    @Test
    public void nullRemoteConfigRegistersNothing() {
        RumOptions options = Sdk.options();
        // Without a remote config no service is registered, not even the defaults.
        options.remoteConfig = null;
        assertTrue(Sdk.start(options).services.isEmpty());
    }

    @Test
    public void configChangeInstallsReconfiguresAndUninstalls() {
        CaptureManager manager = Sdk.start("custom_event");
        ConfigManager configManager = configManager(manager);

        RemoteConfig next = Sdk.config("custom_event", "custom_log");
        // A sample rate of 0.5 still counts as on, and the installed service then holds the very
        // CaptureConfig object from the new config.
        next.captureConfigs.get("custom_event").sampleRate = 0.5d;
        configManager.update(next);
        assertSame(next, RumOptions.getInstance().remoteConfig);
        assertEquals(names("custom_event", "custom_log"), Sdk.installed(manager));
        assertSame(next.captureConfigs.get("custom_event"), ((SwitchConfig) manager.services.get("custom_event")).captureConfig);

        RemoteConfig logOff = Sdk.config("custom_event", "custom_log");
        // A sample rate of 0 turns custom_log off, so it alone is uninstalled.
        logOff.captureConfigs.get("custom_log").sampleRate = 0d;
        configManager.update(logOff);
        assertEquals(names("custom_event"), Sdk.installed(manager));

        // A null config leaves the installs alone, though ConfigManager still stores null in
        // RumOptions.
        configManager.update(null);
        assertEquals(names("custom_event"), Sdk.installed(manager));

        // Clearing the config-wide enabled flag uninstalls everything, though both entries remain.
        logOff.enabled = false;
        configManager.update(logOff);
        assertTrue(Sdk.installed(manager).isEmpty());
    }

    @Test
    public void emptyOrMissingCaptureConfigsAndUninstallAllUninstallEverything() {
        CaptureManager manager = Sdk.start("custom_event", "okhttp3");
        ConfigManager configManager = configManager(manager);
        // A config that names no service uninstalls all of them.
        configManager.update(Sdk.config());
        assertTrue(Sdk.installed(manager).isEmpty());

        configManager.update(Sdk.config("okhttp3"));
        assertEquals(names("okhttp3"), Sdk.installed(manager));
        // A fresh RemoteConfig, with nothing set, has the same effect.
        configManager.update(new RemoteConfig());
        assertTrue(Sdk.installed(manager).isEmpty());

        configManager.update(Sdk.config("okhttp3"));
        // uninstallAll removes every install but keeps all 17 registrations.
        manager.uninstallAll();
        assertTrue(Sdk.installed(manager).isEmpty());
        assertEquals(17, manager.services.size());
    }

    @Test
    public void aFailingServiceLeavesTheOthersToTheirChanges() {
        CaptureManager manager = Sdk.start(Sdk.options());
        // "broken" is added as an 18th service.
        manager.addServicesAndInstall(Collections.singletonMap("broken", new TestService("broken", true)));
        ConfigManager configManager = configManager(manager);
        String[] all = manager.services.keySet().toArray(new String[0]);

        // Broken's install throws after its SwitchConfig install, yet all 18 count as installed,
        // so the manager carries on past the failure. The repeated update likewise survives a
        // throwing onCaptureConfigChanged.
        configManager.update(Sdk.config(all));
        assertEquals(18, Sdk.installed(manager).size());
        configManager.update(Sdk.config(all));
        assertEquals(18, Sdk.installed(manager).size());
        // Narrowing the config to "broken" uninstalls the other 17; broken stays installed despite
        // its own exception.
        configManager.update(Sdk.config("broken"));
        assertEquals(names("broken"), Sdk.installed(manager));
        // Broken's uninstall throws too, yet the installed set ends empty.
        manager.uninstallAll();
        assertTrue(Sdk.installed(manager).isEmpty());

        // The config is set directly, and adding no services still installs all 18. So
        // addServicesAndInstall applies the current config to every registered service.
        RumOptions.getInstance().remoteConfig = Sdk.config(all);
        manager.addServicesAndInstall(Collections.<String, CaptureService>emptyMap());
        assertEquals(18, Sdk.installed(manager).size());
    }

    @Test
    public void moreServicesAreRegisteredAddedAndInstalled() {
        CaptureManager manager = Sdk.start("extra");
        TestService first = new TestService("extra", false);
        TestService second = new TestService("extra", false);
        // Registering under a taken name keeps the first service, and a null is ignored without
        // throwing.
        manager.registerService(first);
        manager.registerService(second);
        manager.registerService(null);
        assertSame(first, manager.services.get("extra"));

        // addServices replaces by key but does not install.
        manager.addServices(Collections.<String, CaptureService>singletonMap("extra", second));
        assertSame(second, manager.services.get("extra"));
        assertFalse(second.isInstalled());

        TestService uncovered = new TestService("uncovered", false);
        // The config covers the replaced "extra", so it is installed; "uncovered" is not. 17
        // defaults plus these two make 19.
        manager.addServicesAndInstall(Collections.<String, CaptureService>singletonMap("uncovered", uncovered));
        assertTrue(second.isInstalled());
        assertFalse(uncovered.isInstalled());
        assertEquals(19, manager.services.size());

        // A throwing factory is absorbed and registers nothing, while the working one adds "good"
        // as the 20th service.
        manager.createService("bad", () -> {
            throw new IllegalStateException("factory failed");
        });
        manager.createService("good", () -> new TestService("good", false));
        assertEquals(20, manager.services.size());
        assertTrue(manager.services.containsKey("good"));
    }
}
