/*
 * Plain holder for one network call's host, port, request type, redirect count and per-phase
 * timestamps. Its fields are filled one by one and read elsewhere, and its only method is a setter
 * for requestType.
 */
package com.tordenix.rum.core.model.network;

/**
 * The phase times of one call, as ResourceEventListener measured them; -1 for a phase never seen.
 */
public class NetStatusBean {
    public String requestHost;
    public long fetchStartTime;
    public long responseStartTime;
    public long responseEndTime;
    public long dnsEndTime;
    public long dnsStartTime;
    public long sslEndTime;
    public long sslStartTime;
    public long tcpStartTime;
    public long tcpEndTime;
    public long connectionAcquiredTime;
    public long requestStartTime;
    /**
     * Boxed, so an unknown port can stay null, while the primitive fields start at 0.
     */
    public Integer requestPort;
    public int redirectCount;
    public long firstCallStartTime;
    public long requestHeadersEndTime;
    public long requestBodyStartTime;
    public long requestBodyEndTime;
    public long responseHeadersEndTime;
    public long responseBodyStartTime;
    public long callEndTime;
    public long connectionReleasedTime;
    public String requestType;

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}
