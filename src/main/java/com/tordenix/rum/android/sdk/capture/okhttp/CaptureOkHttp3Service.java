package com.tordenix.rum.android.sdk.capture.okhttp;

import com.tordenix.rum.android.sdk.capture.okhttp.ResourceEventListener.ResourceEventListenerFactory;
import com.tordenix.rum.android.sdk.config.CaptureConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.log.Logger;
import com.tordenix.rum.android.sdk.resource.DefaultResourceUrlHandler;
import com.tordenix.rum.android.sdk.session.SessionContext;
import com.tordenix.rum.core.capture.ICapturePipeline;

import uk.k0_2;
import uk.u_2;

/**
 * Network capture for okhttp3. The static instance is set only between install and uninstall.
 * injectInterceptor and OkhttpResourceInterceptor both read it to decide whether to capture.
 */
public class CaptureOkHttp3Service extends SwitchConfig {
    public static final String TAG = "CaptureOkHttp3Service";
    public final OkHttp3CapturePipeline interceptorPipeline;
    public static CaptureOkHttp3Service instance;

    public static CaptureOkHttp3Service getInstance() {
        return instance;
    }

    public CaptureOkHttp3Service(RumOptions config, SessionContext sessionContext, ICapturePipeline<?> pipeline) {
        super(config, sessionContext, pipeline);
        // Requires an OkHttp3CapturePipeline; any other pipeline type throws ClassCastException
        // here. create always passes one.
        this.interceptorPipeline = (OkHttp3CapturePipeline) pipeline;
    }

    public static CaptureOkHttp3Service create(RumOptions config, SessionContext sessionContext) {
        return new CaptureOkHttp3Service(config, sessionContext, new OkHttp3CapturePipeline(config, sessionContext));
    }

    @Override
    public String captureName() {
        return "okhttp3";
    }

    @Override
    public String captureType() {
        return "network";
    }

    @Override
    public void onInstall(CaptureConfig option) {
        instance = this;
    }

    @Override
    public void onUninstall(CaptureConfig option) {
        // Clean up instance when uninstalling
        instance = null;
    }

    /**
     * When no instance is installed, the builder is built without adding the interceptor.
     */
    public static k0_2 injectInterceptor(k0_2.a_2 builder) {
        if (instance == null) {
            // Service not installed: build the client unchanged
            return builder.f();
        }

        return addResourceInterceptor(builder);
    }

    // 多个拦截器，OkhttpResourceInterceptor 需放到默认拦截器的后面
    public static k0_2 addResourceInterceptor(k0_2.a_2 builder) {

        // Check if OkhttpResourceInterceptor already exists
        OkhttpResourceInterceptor resourceInterceptor = null;
        int resourceInterceptorIndex = -1;

        // Only the first OkhttpResourceInterceptor found is moved; any later ones stay where they
        // are.
        for (int i = 0; i < builder.g0().size(); i++) {
            if (builder.g0().get(i) instanceof OkhttpResourceInterceptor) {
                resourceInterceptor = (OkhttpResourceInterceptor) builder.g0().get(i);
                resourceInterceptorIndex = i;
                break;
            }
        }

        // Index of the last interceptor
        final int last = builder.g0().size() - 1;

        // Move or add OkhttpResourceInterceptor to the end of interceptor list
        if (resourceInterceptor == null) {
            // Create new OkhttpResourceInterceptor and add to end
            resourceInterceptor = new OkhttpResourceInterceptor(null, new DefaultResourceUrlHandler(RumOptions.getInstance()));
            builder.g0().add(resourceInterceptor);
            Logger.i(TAG, "Added OkhttpResourceInterceptor at the end of interceptor chain");
        } else if (resourceInterceptorIndex != last) {
            // Move to end
            builder.g0().remove(resourceInterceptorIndex);
            builder.g0().add(resourceInterceptor);
            Logger.i(TAG, "Moved OkhttpResourceInterceptor from position " + resourceInterceptorIndex + " to the end");
        } else {
            Logger.i(TAG, "OkhttpResourceInterceptor already at the end, position: " + resourceInterceptorIndex);
        }

        // now be the last one.
        k0_2 baseClient = builder.f();

        u_2.c_2 defaultFactory = baseClient.R();
        // The existing factory is wrapped only once. A client that already carries a
        // ResourceEventListenerFactory is returned as built, so repeated calls do not nest
        // wrappers.
        if (!(defaultFactory instanceof ResourceEventListenerFactory)) {
            k0_2.a_2 newBuilder = baseClient.b0();
            newBuilder.u(new ResourceEventListenerFactory(true, new DefaultResourceUrlHandler(RumOptions.getInstance()), defaultFactory));
            return newBuilder.f();
        } else {
            Logger.i(TAG, "Skip default ResourceEventListener.Factory setting");
        }

        // Return the already built client
        return baseClient;
    }
}
