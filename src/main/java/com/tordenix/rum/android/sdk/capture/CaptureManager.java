/*
 * Keeps a registry of capture services keyed by name and installs, updates or uninstalls them from
 * remote configuration. installAll first registers the default services through small factory
 * methods, each built inside createService so a failing constructor is only logged. It then
 * installs every service that has an entry in the options' remote config. addServicesAndInstall
 * merges extra services and repeats the install pass without the defaults. onConfigChanged
 * reconciles each registered service with a new config, uninstallAll turns all of them off, and
 * each install, uninstall and update call is wrapped in a Throwable catch so one failing service
 * does not stop the loop.
 */
package com.tordenix.rum.android.sdk.capture;

import com.tordenix.rum.android.sdk.config.CaptureConfig;
import com.tordenix.rum.android.sdk.config.ConfigChangeListener;
import com.tordenix.rum.android.sdk.config.RemoteConfig;
import com.tordenix.rum.android.sdk.custom.CaptureCustomCrashService;
import com.tordenix.rum.android.sdk.custom.CaptureCustomEventService;
import com.tordenix.rum.android.sdk.custom.CaptureCustomLogService;
import com.tordenix.rum.android.sdk.customresource.CaptureCustomResourceService;
import com.tordenix.rum.android.sdk.fragment.CaptureFragmentService;
import com.tordenix.rum.android.sdk.javacrash.CaptureJavaCrashService;
import com.tordenix.rum.android.sdk.longtask.CaptureLongTaskService;
import com.tordenix.rum.android.sdk.okhttp2.CaptureOkHttp2Service;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.capture.okhttp.CaptureOkHttp3Service;
import com.tordenix.rum.android.sdk.captureservice.CaptureService;
import com.tordenix.rum.android.sdk.log.Logger;
import com.tordenix.rum.android.sdk.session.SessionContext;
import com.tordenix.rum.android.sdk.statechange.CaptureStateChangeService;
import com.tordenix.rum.android.sdk.urlconnection.CaptureHttpUrlConnectionService;
import com.tordenix.rum.android.sdk.view.CaptureViewService;
import com.tordenix.rum.android.sdk.webview.CaptureWebViewService;
import com.tordenix.rum.capture.action.CaptureActionService;
import com.tordenix.rum.capture.activity.CaptureActivityLifecycleService;
import com.tordenix.rum.capture.anr.CaptureANRService;
import com.tordenix.rum.capture.nativecrash.CaptureNativeCrashService;
import com.tordenix.rum.config.ConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vl.p_2;

public class CaptureManager implements ConfigChangeListener {
    /**
     * Set by the constructor, so it holds the most recently constructed manager, and getInstance
     * returns null until one exists.
     */
    public static volatile CaptureManager INSTANCE;
    public static final String TAG = "CaptureManager";
    public final RumOptions config;
    /**
     * A concurrent map, so the loops below iterate with weakly consistent iterators while
     * addServices may insert; iteration order is not registration order. Default services are
     * keyed by captureName, added ones by the caller's keys.
     */
    public final Map<String, CaptureService> services;
    public final SessionContext sessionContext;
    public ConfigManager configManager;

    public CaptureManager(RumOptions config, SessionContext sessionContext) {
        this.config = config;
        this.sessionContext = sessionContext;
        services = new ConcurrentHashMap<>();
        INSTANCE = this;

    }

    @Override
    public void onCaptureConfigChanged(CaptureConfig option) {

    }

    @Override
    public void onConfigChanged(RemoteConfig newConfig) {

        // The local switch wins over any remote config: when it is off every service is
        // uninstalled, even if newConfig is null.
        if (!config.isEnabled()) {
            Logger.d(TAG, "CaptureManager onConfigChanged disable");
            uninstallAll();
            return;
        }

        // A null newConfig changes nothing, while a config with no capture entries is handled like
        // the local switch being off.
        if (newConfig != null) {
            if (newConfig.getCaptureConfigs() == null || newConfig.getCaptureConfigs().isEmpty()) {
                Logger.d(TAG, "CaptureManager onConfigChanged disable");
                uninstallAll();
                return;
            }
            // Check if each capture is enabled and install/uninstall as needed
            for (Map.Entry<String, CaptureService> entry : services.entrySet()) {
                final CaptureService captureService = entry.getValue();
                CaptureConfig captureConfig = newConfig.getCaptureConfig(captureService);

                boolean enabled = true;
                // No entry for this service, so a config with sample rate 0 is synthesized and
                // uninstall gets a non-null argument.
                if (captureConfig == null) {
                    captureConfig = new CaptureConfig();
                    captureConfig.sampleRate =0.0d;
                    enabled=false;
                } else if(!captureConfig.isEnabled()|| !newConfig.isEnabled()) {
                    enabled=false;
                }

                Logger.d(TAG, "CaptureManager onConfigChanged  ："+enabled+", "+entry.getKey());

                if(!enabled) {
                    try {
                        captureService.uninstall(captureConfig);
                    } catch (Throwable e) {
                        Logger.e(TAG, "Capture service onConfigChanged uninstall failed, service=%s, error=%s", entry.getKey(), e.toString());
                    }
                } else {

                    // Installed services are not installed again; they get the new config through
                    // onCaptureConfigChanged. For example, an enabled service that was never
                    // installed is installed here, and on the next change it takes the update
                    // branch.
                    if(!captureService.isInstalled()) {
                        try {
                            captureService.install(captureConfig);
                        } catch (Throwable e) {
                            Logger.e(TAG, "Capture service onConfigChanged install failed, service=%s, error=%s", entry.getKey(), e.toString());
                        }
                    } else{
                        try {
                            captureService.onCaptureConfigChanged(captureConfig);
                        } catch (Throwable e) {
                            Logger.e(TAG, "Capture service onCaptureConfigChanged failed, service=%s, error=%s", entry.getKey(), e.toString());
                        }
                    }

                }

            }
        }
    }

    /**
     * A fresh config with sample rate 0 is built for each service, so no two services share one
     * instance. uninstall is called on every registered service, whether or not it is installed.
     */
    public void uninstallAll() {
        Logger.d(TAG, "CaptureManager uninstall all capture services");
        for (Map.Entry<String, CaptureService> entry : services.entrySet()) {
            final CaptureService captureService = entry.getValue();

            CaptureConfig captureConfig = new CaptureConfig();
            captureConfig.sampleRate = 0.0d;

            try {
                captureService.uninstall(captureConfig);
            } catch (Throwable e) {
                Logger.e(TAG, "Capture service uninstall failed, service=%s, error=%s", entry.getKey(), e.toString());
            }
        }
    }

    /**
     * Reads the volatile field without creating anything.
     */
    public static CaptureManager getInstance() {
        return INSTANCE;
    }

    /**
     * Lets createService run a constructor inside its try block, so a service whose creation
     * throws is logged and skipped instead of aborting registration of the rest. Because Throwable
     * is caught, this covers an Error as well as an exception.
     */
    public interface ServiceFactory {
        CaptureService create();
    }

    private CaptureService createAnrService() {
        return CaptureANRService.create(config, sessionContext);
    }

    private CaptureService createNativeCrashService() {
        return CaptureNativeCrashService.create(config, sessionContext);
    }

    private CaptureService createJavaCrashService() {
        return new CaptureJavaCrashService(config, sessionContext);
    }

    private CaptureService createActionService() {
        return CaptureActionService.create(config, sessionContext);
    }

    private CaptureService createActivityService() {
        return CaptureActivityLifecycleService.newInstance(config, sessionContext);
    }

    private CaptureService createFragmentService() {
        return new CaptureFragmentService(config, sessionContext);
    }

    private CaptureService createViewService() {
        return new CaptureViewService(config, sessionContext);
    }

    private CaptureService createStateChangeService() {
        return new CaptureStateChangeService(config, sessionContext);
    }

    private CaptureService createCustomEventService() {
        return CaptureCustomEventService.create(config, sessionContext);
    }

    private CaptureService createCustomLogService() {
        return CaptureCustomLogService.create(config, sessionContext);
    }

    private CaptureService createCustomCrashService() {
        return CaptureCustomCrashService.create(config, sessionContext);
    }

    private CaptureService createOkHttp2Service() {
        return CaptureOkHttp2Service.create(config, sessionContext);
    }
    private CaptureService createOkHttp3Service() {
        return CaptureOkHttp3Service.create(config, sessionContext);
    }
    private CaptureService createHttpUrlConnectionService() {
        return CaptureHttpUrlConnectionService.create(config, sessionContext);
    }

    private CaptureService createLongTaskService() {
        return new CaptureLongTaskService(config, sessionContext);
    }
    private CaptureService createWebViewService() {
        return CaptureWebViewService.create(config, sessionContext);
    }

    private CaptureService createCustomResourceService() {
        return CaptureCustomResourceService.create(config, sessionContext);
    }

    /**
     * Uses the remote config held by the options and registers the defaults before installing.
     */
    public void installAll() {
        installServices(config.remoteConfig,true);
    }

    /**
     * A null remoteConfig returns before anything is registered. Registration comes before the
     * local switch check, so the registry is filled even when capture is disabled, and a later
     * onConfigChanged can still reach those services.
     */
    public final void installServices(RemoteConfig remoteConfig, boolean registerDefaultService) {
        Logger.d(TAG, "start install all capture services");

        if(remoteConfig == null) {
            return;
        }
        if (registerDefaultService) {
            registerDefaultServices(remoteConfig);
        }

        if (!config.isEnabled()) {
            Logger.d(TAG, "config disable,  stop install");
            return;
        }

        for (Map.Entry<String, CaptureService> entry : services.entrySet()) {
            final CaptureService captureService = entry.getValue();
            // Services without an entry are skipped; for the rest, install is called without
            // checking isInstalled or the entry's flags.
            CaptureConfig captureConfig = config.remoteConfig.getCaptureConfig(captureService);
            if (captureConfig == null) {
                continue;
            }

            try {

                captureService.install(captureConfig);
            } catch (Throwable e) {
                Logger.e(TAG, "Capture service install failed, service=%s, error=%s", entry.getKey(), e.toString());
            }
        }
    }

    @p_2
    public void addServices(Map<String, CaptureService> additionalServices) {
        // putAll replaces a service already stored under the same key, unlike registerService,
        // which keeps the first; nothing is installed here.
        this.services.putAll(additionalServices);
    }

    @p_2
    public void addServicesAndInstall(Map<String, CaptureService> additionalServices) {

        this.services.putAll(additionalServices);
        // Reruns the install pass over the whole registry, so services installed earlier get
        // install called again.
        this.installServices(config.remoteConfig,false);

    }

    /**
     * Runs in this order. Each factory still constructs its service, but registerService drops it
     * when the map already has its captureName as a key, for instance from addServices.
     */
    public final void registerDefaultServices(RemoteConfig remoteConfig) {
        createService("native_crash", this::createNativeCrashService);
        createService("action", this::createActionService);
        createService("activity", this::createActivityService);
        createService("fragment", this::createFragmentService);
        createService("view", this::createViewService);
        createService("java_crash", this::createJavaCrashService);
        createService("anr", this::createAnrService);
        createService("long_task", this::createLongTaskService);
        createService("custom_event", this::createCustomEventService);
        createService("custom_log", this::createCustomLogService);
        createService("custom_crash", this::createCustomCrashService);
        createService("statechange", this::createStateChangeService);
        createService("okhttp2", this::createOkHttp2Service);
        createService("okhttp3", this::createOkHttp3Service);
        createService("httpurlconnection", this::createHttpUrlConnectionService);
        createService("customResource", this::createCustomResourceService);
        createService("webview", this::createWebViewService);
    }

    public void createService(String serviceName, ServiceFactory factory) {
        try {
            CaptureService service = factory.create();
            registerService(service);
        } catch (Throwable e) {
            Logger.e(TAG, "Capture service create failed, service=%s, error=%s", serviceName, e.toString());
        }
    }

    /**
     * Null services are ignored and the key is the service's captureName. A name already present
     * keeps its existing service, so registering twice does nothing.
     */
    public final void registerService(CaptureService service) {
        if (service == null) {
            return;
        }

        String name = service.captureName();
        if (services.containsKey(name)) {
            return;
        }

        services.put(name, service);
    }

}
