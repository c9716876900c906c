/*
 * Records one call as a mutable bean with no logic: each setter stores its value unchecked and
 * each getter hands it back, so a phase never reported keeps 0 and the url and exception keep
 * null. HttpMonitor keeps these records in a list that ClockDnsMonitorTest reads back after real
 * calls through the shared OkHttp client. There, a call during which elapsed realtime moves 100 ms
 * shows callEnd minus callStart of 100, a DNS start above zero and no later than the DNS end, and
 * a null exception on success.
 */
package com.cv.media.m.e2ee.api.httpMonitor;

/**
 * One HTTP call as HttpEventListener saw it: its url, the elapsed realtime of each phase, its
 * speeds and, for a failed call, the exception.
 */
public class HttpChain {

    /**
     * Stored as given; nothing in this class assigns or checks it, so two records can hold the
     * same value.
     */
    private long callId;
    private String url;
    /**
     * The phase fields from here to callFailed hold elapsed-realtime readings in milliseconds, so
     * only differences between them mean anything; in the test, callEnd minus callStart is 100 for
     * a handler that advanced the clock by 100 ms.
     */
    private long callStart;
    private long dnsStart;
    private long dnsEnd;
    private long connectStart;
    private long secureConnectStart;
    private long secureConnectEnd;
    private long connectEnd;
    /**
     * A zero here cannot be told apart from a phase that never happened, since 0 is also the field
     * default.
     */
    private long connectFailed;
    private long connectionAcquired;
    private long connectionReleased;
    private long requestHeadersStart;
    private long requestHeadersEnd;
    private long requestBodyStart;
    private long requestBodyEnd;
    private long responseHeadersStart;
    private long responseHeadersEnd;
    private long responseBodyStart;
    private long responseBodyEnd;
    private long callEnd;
    private long callFailed;
    /**
     * rxSpeed and txSpeed are whole numbers; the test expects 10_000 for a 1000-byte body received
     * in a 100 ms call, which is bytes per second of call time (1000 / 0.1 s).
     */
    private long rxSpeed;
    private long txSpeed;
    /**
     * Null on success; the test expects it set for a call refused at connect, and it is kept as
     * text rather than as the Throwable.
     */
    private String exception;

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCallStart() {
        return callStart;
    }

    public void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    public long getDnsStart() {
        return dnsStart;
    }

    public void setDnsStart(long dnsStart) {
        this.dnsStart = dnsStart;
    }

    public long getDnsEnd() {
        return dnsEnd;
    }

    public void setDnsEnd(long dnsEnd) {
        this.dnsEnd = dnsEnd;
    }

    public long getConnectStart() {
        return connectStart;
    }

    public void setConnectStart(long connectStart) {
        this.connectStart = connectStart;
    }

    public long getSecureConnectStart() {
        return secureConnectStart;
    }

    public void setSecureConnectStart(long secureConnectStart) {
        this.secureConnectStart = secureConnectStart;
    }

    public long getSecureConnectEnd() {
        return secureConnectEnd;
    }

    public void setSecureConnectEnd(long secureConnectEnd) {
        this.secureConnectEnd = secureConnectEnd;
    }

    public long getConnectEnd() {
        return connectEnd;
    }

    public void setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
    }

    public long getConnectFailed() {
        return connectFailed;
    }

    public void setConnectFailed(long connectFailed) {
        this.connectFailed = connectFailed;
    }

    public long getConnectionAcquired() {
        return connectionAcquired;
    }

    public void setConnectionAcquired(long connectionAcquired) {
        this.connectionAcquired = connectionAcquired;
    }

    public long getConnectionReleased() {
        return connectionReleased;
    }

    public void setConnectionReleased(long connectionReleased) {
        this.connectionReleased = connectionReleased;
    }

    public long getRequestHeadersStart() {
        return requestHeadersStart;
    }

    public void setRequestHeadersStart(long requestHeadersStart) {
        this.requestHeadersStart = requestHeadersStart;
    }

    public long getRequestHeadersEnd() {
        return requestHeadersEnd;
    }

    public void setRequestHeadersEnd(long requestHeadersEnd) {
        this.requestHeadersEnd = requestHeadersEnd;
    }

    public long getRequestBodyStart() {
        return requestBodyStart;
    }

    public void setRequestBodyStart(long requestBodyStart) {
        this.requestBodyStart = requestBodyStart;
    }

    public long getRequestBodyEnd() {
        return requestBodyEnd;
    }

    public void setRequestBodyEnd(long requestBodyEnd) {
        this.requestBodyEnd = requestBodyEnd;
    }

    public long getResponseHeadersStart() {
        return responseHeadersStart;
    }

    public void setResponseHeadersStart(long responseHeadersStart) {
        this.responseHeadersStart = responseHeadersStart;
    }

    public long getResponseHeadersEnd() {
        return responseHeadersEnd;
    }

    public void setResponseHeadersEnd(long responseHeadersEnd) {
        this.responseHeadersEnd = responseHeadersEnd;
    }

    public long getResponseBodyStart() {
        return responseBodyStart;
    }

    public void setResponseBodyStart(long responseBodyStart) {
        this.responseBodyStart = responseBodyStart;
    }

    public long getResponseBodyEnd() {
        return responseBodyEnd;
    }

    public void setResponseBodyEnd(long responseBodyEnd) {
        this.responseBodyEnd = responseBodyEnd;
    }

    public long getCallEnd() {
        return callEnd;
    }

    public void setCallEnd(long callEnd) {
        this.callEnd = callEnd;
    }

    public long getCallFailed() {
        return callFailed;
    }

    public void setCallFailed(long callFailed) {
        this.callFailed = callFailed;
    }

    public long getRxSpeed() {
        return rxSpeed;
    }

    public void setRxSpeed(long rxSpeed) {
        this.rxSpeed = rxSpeed;
    }

    public long getTxSpeed() {
        return txSpeed;
    }

    public void setTxSpeed(long txSpeed) {
        this.txSpeed = txSpeed;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
