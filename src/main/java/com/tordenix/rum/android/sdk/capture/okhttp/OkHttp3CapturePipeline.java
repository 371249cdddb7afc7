package com.tordenix.rum.android.sdk.capture.okhttp;

import com.tordenix.rum.android.sdk.options.RumOptions;
import com.tordenix.rum.android.sdk.session.SessionContext;
import com.tordenix.rum.core.capture.ICapturePipeline;

import okhttp3.Request;

/**
 * The pipeline that CaptureOkHttp3Service requires. Its requests are reported by
 * OkhttpResourceInterceptor and ResourceEventListener.
 */
public class OkHttp3CapturePipeline implements ICapturePipeline<Request> {

    public OkHttp3CapturePipeline(RumOptions config, SessionContext sessionContext) {
    }
}
