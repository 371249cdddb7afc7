/*
 * Times each phase of an OkHttp call and reports the timings as one NetStatusBean per call. The
 * nested factory is installed as OkHttp's EventListener.Factory. For each new Call it assigns a
 * random UUID resource id and picks a delegate listener, either from a wrapped factory or a no-op
 * default. It returns a ResourceEventListener only when the capture service exists, is enabled and
 * the URL is not excluded; otherwise it returns the delegate alone. Each callback forwards the
 * event to the delegate through invokeSafely, then stamps its time field, and callEnd or
 * callFailed hands every field to NetStatusCollector under the resource id.
 */
package com.tordenix.rum.android.sdk.capture.okhttp;

import com.tordenix.rum.android.sdk.captureservice.CaptureService;
import com.tordenix.rum.android.sdk.log.Logger;
import com.tordenix.rum.android.sdk.resource.NetStatusCollector;
import com.tordenix.rum.android.sdk.resource.ResourceUrlHandler;
import com.tordenix.rum.android.sdk.util.TimeUtils;
import com.tordenix.rum.core.model.network.NetStatusBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The factory creates one instance per Call. Its fields are plain mutable state written by OkHttp
 * callbacks, and a time left at -1 means that event never fired for the call.
 */
public class ResourceEventListener extends EventListener {
    public final EventListener delegate;//指向 ResourceEventListenerFactory 提供的delegate对象
    /**
     * Key under which reportMetrics records the bean in NetStatusCollector; the factory makes it a
     * random UUID and also stores it in its static resourceIds map for the same Call.
     */
    public final String resourceId;
    /**
     * Also used as the log tag by the factory through getTag(), so its log lines share this tag.
     */
    public static String TAG = "ResourceEventListener";
    public String requestHost = null;
    /**
     * Each time field is overwritten on every matching callback, so if OkHttp fires an event more
     * than once (for example, several connect attempts), only the latest time is kept.
     */
    public long fetchStartTime = -1L;
    public long requestStartTime = -1L;
    public long responseStartTime = -1L;
    public long responseEndTime = -1L;
    public long dnsEndTime = -1L;
    public long dnsStartTime = -1L;
    public long sslEndTime = -1L;
    public long sslStartTime = -1L;
    public long tcpStartTime = -1L;
    public long tcpEndTime = -1L;
    /**
     * When false, requestPort stays null and the bean carries a null port.
     */
    public final boolean recordPort;
    public long connectionAcquiredTime = -1L;
    public Integer requestPort;
    /**
     * Incremented both by a repeated callStart and by a requestHeadersStart that follows a
     * received response, so both paths add to one count.
     */
    public int redirectCount = 0;
    /**
     * Set only once, by the first callStart, so it keeps the start of the whole call even after
     * fetchStartTime moves on later starts.
     */
    public long firstCallStartTime = -1L;
    public long requestHeadersEndTime = -1L;
    public long requestBodyStartTime = -1L;
    public long requestBodyEndTime = -1L;
    public long responseHeadersEndTime = -1L;
    public long responseBodyStartTime = -1L;
    public long callEndTime = -1L;
    public long connectionReleasedTime = -1L;

    /**
     * recordPort is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed into the final boolean field.
     */
    public ResourceEventListener(String resourceId, Boolean recordPort, EventListener delegate) {
        Logger.debug(TAG, "Factory create:" + resourceId);
        this.recordPort = recordPort;
        this.resourceId = resourceId;
        this.delegate = delegate;
    }


    /**
     * 在网络请求结束之后被调用，记录结束时间并上报指标。
     */
    @Override
    public void callEnd(@NotNull Call call) {
        super.callEnd(call);
        invokeSafely(() -> forwardCallEnd(call), "callEnd");
        // The time is taken after the delegate's callEnd returns, so any time spent in that
        // listener is counted in callEndTime; it must be set before reportMetrics so the bean
        // carries it.
        callEndTime = TimeUtils.now();
        reportMetrics();
    }

    /**
     * 在网络请求过程遇到 IO 异常之后被调用，记录结束时间并上报指标。
     */
    @Override
    public void callFailed(@NotNull Call call, @NotNull IOException ioe) {
        super.callFailed(call, ioe);
        invokeSafely(() -> forwardCallFailed(call, ioe), "callFailed");
        // Failed calls are reported the same way as finished ones; fields for phases that never
        // ran stay at -1 in the bean.
        callEndTime = TimeUtils.now();
        reportMetrics();
    }

    /**
     * 网络请求开始执行时调用；再次调用时计为一次重定向。
     */
    @Override
    public void callStart(@NotNull Call call) {
        super.callStart(call);
        invokeSafely(() -> forwardCallStart(call), "callStart");
        // Host comes from call.request(), the request the call was created with, not from the
        // address actually connected to, and is rewritten on every callStart.
        requestHost = call.request().url().host();
        // firstCallStartTime starts at -1, so the first callStart takes this branch. Example:
        // callStart at 1000 sets firstCallStartTime=1000 and fetchStartTime=1000; a second
        // callStart at 1500 makes redirectCount 1 and fetchStartTime 1500, while
        // firstCallStartTime stays 1000.
        if (firstCallStartTime <= 0) {
            firstCallStartTime = TimeUtils.now();
        } else {
            redirectCount++;
        }
        fetchStartTime = TimeUtils.now();
    }

    /**
     * 网络请求被取消时被调用。
     */
    @Override
    public void canceled(@NotNull Call call) {
        super.canceled(call);
        invokeSafely(() -> forwardCanceled(call), "canceled");
    }

    /**
     * 连接建立结束之后调用。
     */
    @Override
    public void connectEnd(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        invokeSafely(() -> forwardConnectEnd(call, inetSocketAddress, proxy, protocol), "connectEnd");
        // Paired with tcpStartTime from connectStart. A failed attempt leaves tcpEndTime unchanged
        // because connectFailed records no time.
        tcpEndTime = TimeUtils.now();
    }


    /**
     * 尝试连接失败时被调用。
     */
    @Override
    public void connectFailed(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy, @Nullable Protocol protocol, @NotNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        invokeSafely(() -> forwardConnectFailed(call, inetSocketAddress, proxy, protocol, ioe), "connectFailed");
    }

    /**
     * 开始尝试创建新的连接时被调用。
     */
    @Override
    public void connectStart(@NotNull Call call, @NotNull InetSocketAddress inetSocketAddress, @NotNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        invokeSafely(() -> forwardConnectStart(call, inetSocketAddress, proxy), "connectStart");
        tcpStartTime = TimeUtils.now();
        // The port is read from the request URL, not from inetSocketAddress. For a URL with no
        // explicit port, HttpUrl.port() gives the scheme default, such as 443 for https.
        if (recordPort) {
            requestPort = call.request().url().port();
        }
    }

    /**
     * 从连接池获取一个连接或者新创建一个连接之后调用。
     */
    @Override
    public void connectionAcquired(@NotNull Call call, @NotNull Connection connection) {
        super.connectionAcquired(call, connection);
        invokeSafely(() -> forwardConnectionAcquired(call, connection), "connectionAcquired");
        // Fires for pooled connections too, so this time can be set while the dns, tcp and ssl
        // times stay at -1.
        connectionAcquiredTime = TimeUtils.now();
    }

    /**
     * 某个连接使用结束之后调用。
     */
    @Override
    public void connectionReleased(@NotNull Call call, @NotNull Connection connection) {
        super.connectionReleased(call, connection);
        invokeSafely(() -> forwardConnectionReleased(call, connection), "connectionReleased");
        // Recorded before callEnd in OkHttp's usual order, so it is already set when reportMetrics
        // runs there.
        connectionReleasedTime = TimeUtils.now();
    }

    /**
     * 域名解析结束之后调用。
     */
    @Override
    public void dnsEnd(@NotNull Call call, @NotNull String domainName, @NotNull List<InetAddress> list) {
        super.dnsEnd(call, domainName, list);
        invokeSafely(() -> forwardDnsEnd(call, domainName, list), "dnsEnd");
        dnsEndTime = TimeUtils.now();
    }

    /**
     * 域名解析之前被调用。
     */
    @Override
    public void dnsStart(@NotNull Call call, @NotNull String domainName) {
        super.dnsStart(call, domainName);
        invokeSafely(() -> forwardDnsStart(call, domainName), "dnsStart");
        // Together with dnsEndTime this brackets name resolution; a reused connection needs no
        // lookup, so both can stay -1.
        dnsStartTime = TimeUtils.now();
    }

    /**
     * 代理服务器选择完成之后调用
     */
    @Override
    public void proxySelectEnd(@NotNull Call call, @NotNull HttpUrl url, @NotNull List<Proxy> list) {
        super.proxySelectEnd(call, url, list);
        // Proxy selection is passed on to the delegate but no time is recorded for it.
        invokeSafely(() -> forwardProxySelectEnd(call, url, list), "proxySelectEnd");
    }

    /**
     * 代理服务器选择之前被调用
     */
    @Override
    public void proxySelectStart(@NotNull Call call, @NotNull HttpUrl url) {
        super.proxySelectStart(call, url);
        invokeSafely(() -> forwardProxySelectStart(call, url), "proxySelectStart");
    }

    /**
     * 请求体发送完成之后调用
     */
    @Override
    public void requestBodyEnd(@NotNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        invokeSafely(() -> forwardRequestBodyEnd(call, byteCount), "requestBodyEnd");
        // Paired with requestBodyStartTime; for a request without a body, neither body callback
        // fires and both stay -1.
        requestBodyEndTime = TimeUtils.now();
    }

    /**
     * 请求体开始发送之前被调用
     */
    @Override
    public void requestBodyStart(@NotNull Call call) {
        super.requestBodyStart(call);
        invokeSafely(() -> forwardRequestBodyStart(call), "requestBodyStart");
        requestBodyStartTime = TimeUtils.now();
    }

    /**
     * 请求发送失败时被调用
     */
    @Override
    public void requestFailed(@NotNull Call call, @NotNull IOException ioe) {
        super.requestFailed(call, ioe);
        // Request failures are only passed to the delegate; the failure is reported later through
        // callFailed.
        invokeSafely(() -> forwardRequestFailed(call, ioe), "requestFailed");
    }

    /**
     * 请求Header发送完成之后调用
     */
    @Override
    public void requestHeadersEnd(@NotNull Call call, @NotNull Request request) {
        super.requestHeadersEnd(call, request);
        invokeSafely(() -> forwardRequestHeadersEnd(call, request), "requestHeadersEnd");
        requestHeadersEndTime = TimeUtils.now();
    }

    /**
     * 请求Header发送之前被调用
     */
    @Override
    public void requestHeadersStart(@NotNull Call call) {
        super.requestHeadersStart(call);
        invokeSafely(() -> forwardRequestHeadersStart(call), "requestHeadersStart");
        // OkHttp follows a redirect inside the same call, without a second callStart, so a request
        // that starts after a response has arrived is counted as a redirect.
        if (responseHeadersEndTime > 0) {
            // responseHeadersEndTime is never reset, so every later requestHeadersStart counts.
            // Example: a call that sends its request three times ends with redirectCount 2 from
            // this branch alone.
            redirectCount++;
        }
        requestStartTime = TimeUtils.now();
    }

    /**
     * 请求响应体接收完成之后调用
     */
    @Override
    public void responseBodyEnd(@NotNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        invokeSafely(() -> forwardResponseBodyEnd(call, byteCount), "responseBodyEnd");
        // responseEndTime marks the end of the response body, while responseStartTime (set in
        // responseHeadersStart) marks the start of the response headers, so the two span the whole
        // response.
        responseEndTime = TimeUtils.now();
    }

    /**
     * 请求响应体开始接收之前被调用
     */
    @Override
    public void responseBodyStart(@NotNull Call call) {
        super.responseBodyStart(call);
        invokeSafely(() -> forwardResponseBodyStart(call), "responseBodyStart");
        responseBodyStartTime = TimeUtils.now();
    }

    /**
     * 读取响应失败时被调用
     */
    @Override
    public void responseFailed(@NotNull Call call, @NotNull IOException ioe) {
        super.responseFailed(call, ioe);
        invokeSafely(() -> forwardResponseFailed(call, ioe), "responseFailed");
    }

    /**
     * 请求Header响应接收之后被调用
     */
    @Override
    public void responseHeadersEnd(@NotNull Call call, @NotNull Response response) {
        super.responseHeadersEnd(call, response);
        invokeSafely(() -> forwardResponseHeadersEnd(call, response), "responseHeadersEnd");
        // Setting this field is what lets a later requestHeadersStart count a redirect.
        responseHeadersEndTime = TimeUtils.now();
    }

    /**
     * 请求Header响应接收之前被调用
     */
    @Override
    public void responseHeadersStart(@NotNull Call call) {
        super.responseHeadersStart(call);
        invokeSafely(() -> forwardResponseHeadersStart(call), "responseHeadersStart");
        responseStartTime = TimeUtils.now();
    }


    /**
     * TLS/SSL 握手结束后调用。
     */
    @Override
    public void secureConnectEnd(@NotNull Call call, @NotNull Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        invokeSafely(() -> forwardSecureConnectEnd(call, handshake), "secureConnectEnd");
        // Paired with sslStartTime; plain http calls and reused connections leave both at -1.
        sslEndTime = TimeUtils.now();
    }

    /**
     * TLS/SSL 握手开始之前被调用。
     */
    @Override
    public void secureConnectStart(@NotNull Call call) {
        super.secureConnectStart(call);
        invokeSafely(() -> forwardSecureConnectStart(call), "secureConnectStart");
        sslStartTime = TimeUtils.now();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Each forward method passes its event to delegate unchanged. They are called only inside
     * invokeSafely lambdas, which run only after delegate has been checked as non-null.
     */
    private void forwardCallStart(Call call) {
        delegate.callStart(call);
    }

    private void forwardCanceled(Call call) {
        delegate.canceled(call);
    }

    private void forwardRequestBodyStart(Call call) {
        delegate.requestBodyStart(call);
    }

    private void forwardRequestHeadersStart(Call call) {
        delegate.requestHeadersStart(call);
    }

    private void forwardResponseBodyStart(Call call) {
        delegate.responseBodyStart(call);
    }

    private void forwardResponseHeadersStart(Call call) {
        delegate.responseHeadersStart(call);
    }

    private void forwardSecureConnectStart(Call call) {
        delegate.secureConnectStart(call);
    }

    private void forwardResponseBodyEnd(Call call, long byteCount) {
        delegate.responseBodyEnd(call, byteCount);
    }

    private void forwardResponseFailed(Call call, IOException ioe) {
        delegate.responseFailed(call, ioe);
    }

    /**
     * invokeSafely 是一个工具方法，仅在 delegate 存在时执行用户提供的 EventListener 方法回调，并捕获所有可能的 Throwable，确保即使用户回调中抛出异常，也不会影响 SDK 自身的正常行为。
     */
    public final void invokeSafely(Runnable runnable, String callbackName) {
        // With no delegate the callback is skipped entirely. callbackName is used only to name the
        // callback in the error log.
        if (delegate != null) {
            try {
                runnable.run();
            } catch (Throwable ex) {
                // Only the throwable's toString is logged, not its stack trace, and the exception
                // goes no further, so the callback continues and stamps its time.
                Logger.error(
                        TAG,
                        "User EventListener threw exception in %s: %s",
                        new Object[]{
                                callbackName,
                                ex.toString()
                        }
                );
            }
        }
    }

    private void forwardConnectionReleased(Call call, Connection connection) {
        delegate.connectionReleased(call, connection);
    }

    private void forwardRequestFailed(Call call, IOException ioe) {
        delegate.requestFailed(call, ioe);
    }

    private void forwardCallEnd(Call call) {
        delegate.callEnd(call);
    }

    /**
     * Runs from both callEnd and callFailed. It snapshots every time field into a new bean, so
     * values left at -1 reach the collector as -1.
     */
    public final void reportMetrics() {
        NetStatusBean b = new NetStatusBean();
        b.requestHost = requestHost;
        b.fetchStartTime = fetchStartTime;
        b.responseStartTime = responseStartTime;
        b.responseEndTime = responseEndTime;
        b.dnsEndTime = dnsEndTime;
        b.dnsStartTime = dnsStartTime;
        b.sslEndTime = sslEndTime;
        b.sslStartTime = sslStartTime;
        b.tcpStartTime = tcpStartTime;
        b.tcpEndTime = tcpEndTime;
        b.connectionAcquiredTime = connectionAcquiredTime;
        b.requestStartTime = requestStartTime;
        // Null when recordPort was false, because connectStart sets the port only when recordPort
        // is true.
        b.requestPort = requestPort;
        // Holds the count from both increment paths: repeated callStart and requestHeadersStart
        // after a response.
        b.redirectCount = redirectCount;
        b.firstCallStartTime = firstCallStartTime;
        b.requestHeadersEndTime = requestHeadersEndTime;
        b.requestBodyStartTime = requestBodyStartTime;
        b.requestBodyEndTime = requestBodyEndTime;
        b.responseHeadersEndTime = responseHeadersEndTime;
        b.responseBodyStartTime = responseBodyStartTime;
        b.callEndTime = callEndTime;
        b.connectionReleasedTime = connectionReleasedTime;
        // Labels the bean with its request type so it can be told apart from beans recorded by
        // other capture paths.
        b.setRequestType("OkHttp3");
        // The bean is recorded under resourceId first; remove with the same id is called only
        // after that.
        NetStatusCollector.Holder.INSTANCE.record(this.resourceId, b);
        NetStatusCollector.Holder.INSTANCE.remove(this.resourceId);
    }

    private void forwardCallFailed(Call call, IOException ioe) {
        delegate.callFailed(call, ioe);
    }

    private void forwardDnsStart(Call call, String domainName) {
        delegate.dnsStart(call, domainName);
    }

    private void forwardDnsEnd(Call call, String domainName, List list) {
        delegate.dnsEnd(call, domainName, list);
    }

    private void forwardSecureConnectEnd(Call call, Handshake handshake) {
        delegate.secureConnectEnd(call, handshake);
    }

    private void forwardConnectStart(Call call, InetSocketAddress addr, Proxy proxy) {
        delegate.connectStart(call, addr, proxy);
    }

    private void forwardConnectEnd(Call call, InetSocketAddress addr, Proxy proxy, Protocol protocol) {
        delegate.connectEnd(call, addr, proxy, protocol);
    }

    private void forwardConnectFailed(Call call, InetSocketAddress addr, Proxy proxy, Protocol protocol, IOException ioe) {
        delegate.connectFailed(call, addr, proxy, protocol, ioe);
    }

    private void forwardConnectionAcquired(Call call, Connection connection) {
        delegate.connectionAcquired(call, connection);
    }

    private void forwardProxySelectEnd(Call call, HttpUrl url, List<Proxy> list) {
        delegate.proxySelectEnd(call, url, list);
    }

    private void forwardProxySelectStart(Call call, HttpUrl url) {
        delegate.proxySelectStart(call, url);
    }

    private void forwardRequestBodyEnd(Call call, long bytesWritten) {
        delegate.requestBodyEnd(call, bytesWritten);
    }

    private void forwardRequestHeadersEnd(Call call, Request request) {
        delegate.requestHeadersEnd(call, request);
    }

    private void forwardResponseHeadersEnd(Call call, Response response) {
        delegate.responseHeadersEnd(call, response);
    }

    /**
     * EventListener factory for OkHttp calls
     */
    public static class ResourceEventListenerFactory implements EventListener.Factory {

        /**
         * Static, so it is shared by every factory instance. Entries are keyed by Call. create
         * removes the entry itself when it does not instrument the call; otherwise, within this
         * class, the entry leaves only through removeResourceId.
         */
        public static final ConcurrentHashMap<Call, String> resourceIds = new ConcurrentHashMap<>();

        public final ResourceUrlHandler urlHandler;

        public final boolean recordPort;

        public final EventListener.Factory wrappedFactory;

        /**
         * Returned as the delegate when there is no wrappedFactory. When there is one, it is
         * replaced by the most recent listener that factory created.
         */
        public EventListener eventListener = new DefaultEventListener();

        public ResourceEventListenerFactory(boolean recordPort, ResourceUrlHandler urlHandler, EventListener.Factory wrappedFactory) {
            this.recordPort = recordPort;
            this.urlHandler = urlHandler;
            this.wrappedFactory = wrappedFactory;
        }

        /**
         * Returns null for a Call that create never saw, or whose entry has already been removed.
         */
        public static String getResourceId(Call call) {
            return resourceIds.get(call);
        }

        public static void removeResourceId(Call call) {
            resourceIds.remove(call);
        }

        @NotNull
        @Override
        public EventListener create(@NotNull Call call) {
            // Get the original URL of the request
            String originalUrl = call.request().url().toString();
            // Generate unique ID for this request
            String resourceId = UUID.randomUUID().toString();
            // store resourceId in the concurrent map
            resourceIds.put(call, resourceId);

            // add this log to track resourceId generation for each URL
            Logger.info(ResourceEventListener.getTag(),
                    "Factory.create called for URL: " + originalUrl + ", generated resourceId: " + resourceId);

            // Without a wrapped factory, the delegate is the default listener, whose methods come
            // from OkHttp's EventListener and do nothing.
            EventListener listener = eventListener;
            if (wrappedFactory != null) {
                listener = wrappedFactory.create(call);
                eventListener = listener;
            }
            CaptureService captureService = CaptureOkHttp3Service.getInstance();
            // A missing service is treated like a disabled one: the call runs with only the
            // delegate listener and no metrics are recorded.
            if (captureService == null || !captureService.isEnabled()) {
                // remove resourceId of this call if capturing is not enabled
                resourceIds.remove(call);
                return listener;
            }

            // Excluded URLs get the same treatment as disabled capture: the id is dropped and only
            // the delegate is returned.
            if (shouldSkipUrl(urlHandler, originalUrl)) {
                resourceIds.remove(call);
                return listener;
            }

            Logger.info(ResourceEventListener.getTag(),
                    "Creating new ResourceEventListener for " + originalUrl);
            // The new listener gets the same resourceId that was stored in resourceIds, so code
            // that calls getResourceId(call) finds the key the metrics are recorded under.
            return new ResourceEventListener(resourceId, this.recordPort, listener);
        }

        /**
         * Returns true only when the handler says the URL should not be captured; a null handler
         * means every URL is captured.
         */
        public static boolean shouldSkipUrl(ResourceUrlHandler urlHandler, String url) {
            if (urlHandler == null) return false;
            try {
                return urlHandler.isUnTakeUrl(url);
            } catch (Throwable ex) {
                Logger.warn(ResourceEventListener.getTag(),
                        "ResourceUrlHandler.isUnTakeUrl failed for %s: %s",
                        new Object[]{url, ex.getMessage()});
                // If the handler throws, the URL is captured rather than skipped, and only the
                // exception message is logged.
                return false;
            }
        }

        /**
         * Inherits OkHttp's empty callback bodies, so forwarding an event to it does nothing.
         */
        public static class DefaultEventListener extends EventListener {
            // default empty event listener
        }
    }
}
