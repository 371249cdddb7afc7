/*
 * Capture service named okhttp3, of type network, whose install and uninstall set and clear a
 * static instance that the OkHttp hooks use as their on-switch. injectInterceptor builds a client
 * from a builder, and only while the service is installed does it move or add an
 * OkhttpResourceInterceptor at the end of the application interceptor list and put a
 * ResourceEventListenerFactory around the event listener factory. The interceptor reads
 * getInstance on every request, so uninstalling stops capture on clients already built while their
 * hooks stay in place.
 */
package com.tordenix.rum.android.sdk.capture.okhttp;

import com.tordenix.rum.android.sdk.capture.okhttp.ResourceEventListener.ResourceEventListenerFactory;
import com.tordenix.rum.android.sdk.config.CaptureConfig;
import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.base.SwitchConfig;
import com.tordenix.rum.android.sdk.log.Logger;
import com.tordenix.rum.android.sdk.resource.DefaultResourceUrlHandler;
import com.tordenix.rum.android.sdk.session.SessionContext;
import com.tordenix.rum.core.capture.ICapturePipeline;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;

public class CaptureOkHttp3Service extends SwitchConfig {
    public static final String TAG = "CaptureOkHttp3Service";
    /**
     * The constructor casts the pipeline, so any other ICapturePipeline type throws
     * ClassCastException; create always passes a matching one.
     */
    public final OkHttp3CapturePipeline interceptorPipeline;
    /**
     * Non-null only between onInstall and onUninstall.
     */
    public static CaptureOkHttp3Service instance;

    public static CaptureOkHttp3Service getInstance() {
        return instance;
    }

    public CaptureOkHttp3Service(RumOptions config, SessionContext sessionContext, ICapturePipeline<?> pipeline) {
        super(config, sessionContext, pipeline);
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
     * When the service is not installed the builder is built unchanged, so a client built before
     * install never gets the hooks.
     */
    public static OkHttpClient injectInterceptor(OkHttpClient.Builder builder) {
        if (instance == null) {
            // Service not installed: build the client unchanged
            return builder.build();
        }

        return addResourceInterceptor(builder);
    }

    // 多个拦截器，OkhttpResourceInterceptor 需放到默认拦截器的后面
    public static OkHttpClient addResourceInterceptor(OkHttpClient.Builder builder) {

        // Check if OkhttpResourceInterceptor already exists
        OkhttpResourceInterceptor resourceInterceptor = null;
        int resourceInterceptorIndex = -1;

        // Only the first OkhttpResourceInterceptor is found; any later one stays where it is.
        for (int i = 0; i < builder.interceptors().size(); i++) {
            if (builder.interceptors().get(i) instanceof OkhttpResourceInterceptor) {
                resourceInterceptor = (OkhttpResourceInterceptor) builder.interceptors().get(i);
                resourceInterceptorIndex = i;
                break;
            }
        }

        // Index of the last interceptor
        final int last = builder.interceptors().size() - 1;

        // Move or add OkhttpResourceInterceptor to the end of interceptor list
        if (resourceInterceptor == null) {
            // Create new OkhttpResourceInterceptor and add to end
            resourceInterceptor = new OkhttpResourceInterceptor(null, new DefaultResourceUrlHandler(RumOptions.getInstance()));
            // A new interceptor has no callbacks and takes its URL handler from the current
            // RumOptions instance.
            builder.interceptors().add(resourceInterceptor);
            Logger.i(TAG, "Added OkhttpResourceInterceptor at the end of interceptor chain");
        } else if (resourceInterceptorIndex != last) {
            // Move to end
            builder.interceptors().remove(resourceInterceptorIndex);
            // For example, with [A, R, B] the index is 1 and last is 2, so R is removed and
            // appended, giving [A, B, R].
            builder.interceptors().add(resourceInterceptor);
            Logger.i(TAG, "Moved OkhttpResourceInterceptor from position " + resourceInterceptorIndex + " to the end");
        } else {
            Logger.i(TAG, "OkhttpResourceInterceptor already at the end, position: " + resourceInterceptorIndex);
        }

        // now be the last one.
        OkHttpClient baseClient = builder.build();

        // A client whose factory is already a ResourceEventListenerFactory is returned as built,
        // so a builder taken from a wrapped client is not wrapped twice. Otherwise the existing
        // factory is passed to the new one.
        EventListener.Factory defaultFactory = baseClient.eventListenerFactory();
        if (!(defaultFactory instanceof ResourceEventListenerFactory)) {
            // newBuilder starts from the built client, so the caller's builder keeps its original
            // listener factory.
            OkHttpClient.Builder newBuilder = baseClient.newBuilder();
            newBuilder.eventListenerFactory(new ResourceEventListenerFactory(true, new DefaultResourceUrlHandler(RumOptions.getInstance()), defaultFactory));
            return newBuilder.build();
        } else {
            Logger.i(TAG, "Skip default ResourceEventListener.Factory setting");
        }

        // Return the already built client
        return baseClient;
    }
}
