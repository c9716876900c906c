/*
 * Times each OkHttp call through its lifecycle callbacks and reports the result to HttpMonitor.
 * The factory builds one listener per call, and each listener owns its own HttpChain, so timing
 * state is not mixed between calls. Every callback first runs the base EventListener hook, then
 * stamps the matching HttpChain field. The two body-end callbacks also keep byte counts, and
 * callEnd or callFailed, whichever closes the call, turns those counts into speeds and adds the
 * chain to the monitor's list.
 */
package com.cv.media.m.e2ee.api.httpMonitor;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class HttpEventListener extends EventListener {

    /**
     * One record per call, filled in by the callbacks below and handed to HttpMonitor once the
     * call ends or fails.
     */
    private final HttpChain httpChain;
    //收包长度
    private long rxBytes = 0;
    //发包长度
    private long txBytes;

    /**
     * OkHttp asks an EventListener.Factory for a listener once per call, so each call gets a fresh
     * instance with a new id.
     */
    public static final Factory FACTORY = new Factory() {
        // Shared by all calls made through this factory; getAndIncrement is atomic, so concurrent
        // calls still get distinct ids 1, 2, 3 and so on.
        public final AtomicLong nextCallId = new AtomicLong(1L);

        @Override
        public EventListener create(Call call) {
            long callId = nextCallId.getAndIncrement();
            // call.request() is the request as first submitted, so the recorded URL is the one
            // before any interceptor rewrites it.
            return new HttpEventListener(callId, call.request().url(), System.nanoTime());
        }
    };

    /**
     * Only the id and URL are set here; each timing field stays unset until its callback fires, so
     * a skipped step, such as DNS on a reused connection, leaves its field untouched.
     */
    public HttpEventListener(long callId, HttpUrl url, long startTimeNs) {
        this.httpChain = new HttpChain();
        this.httpChain.setCallId(callId);
        this.httpChain.setUrl(url.toString());
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        // Every timestamp uses elapsedRealtime, a monotonic millisecond clock, so differences
        // between fields are durations unaffected by wall-clock changes.
        httpChain.setCallStart(SystemClock.elapsedRealtime());
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        httpChain.setDnsStart(SystemClock.elapsedRealtime());
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        httpChain.setDnsEnd(SystemClock.elapsedRealtime());
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        httpChain.setConnectStart(SystemClock.elapsedRealtime());
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        httpChain.setSecureConnectStart(SystemClock.elapsedRealtime());
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        httpChain.setSecureConnectEnd(SystemClock.elapsedRealtime());
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        httpChain.setConnectEnd(SystemClock.elapsedRealtime());
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        httpChain.setConnectFailed(SystemClock.elapsedRealtime());
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        httpChain.setConnectionAcquired(SystemClock.elapsedRealtime());
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        httpChain.setConnectionReleased(SystemClock.elapsedRealtime());
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        httpChain.setRequestHeadersStart(SystemClock.elapsedRealtime());
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        httpChain.setRequestHeadersEnd(SystemClock.elapsedRealtime());
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        httpChain.setRequestBodyStart(SystemClock.elapsedRealtime());
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // Bytes written in the request body; stays 0 when this callback never fires, as for a
        // request without a body.
        this.txBytes = byteCount;
        httpChain.setRequestBodyEnd(SystemClock.elapsedRealtime());
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        httpChain.setResponseHeadersStart(SystemClock.elapsedRealtime());
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        httpChain.setResponseHeadersEnd(SystemClock.elapsedRealtime());
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        httpChain.setResponseBodyStart(SystemClock.elapsedRealtime());
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // Response body size counted by OkHttp; stays 0 if this callback never fires.
        this.rxBytes = byteCount;
        httpChain.setResponseBodyEnd(SystemClock.elapsedRealtime());
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        httpChain.setCallEnd(SystemClock.elapsedRealtime());
        // Milliseconds from callStart to callEnd.
        long duration = httpChain.getCallEnd() - httpChain.getCallStart();
        // Multiplying before dividing keeps integer precision and yields bytes per second: 50000
        // bytes over 200 ms gives 50000 * 1000 / 200 = 250000, and 150 bytes over 200 ms gives 750
        // rather than 0. A zero duration or byte count yields 0, which also avoids dividing by
        // zero.
        httpChain.setRxSpeed( duration > 0 && rxBytes > 0L ? rxBytes * 1000 / duration : 0);
        httpChain.setTxSpeed( duration > 0 && txBytes > 0L ? txBytes * 1000 / duration : 0);
        // Hands the finished record to the shared monitor, which drops it if watching is off.
        HttpMonitor.getInstance().addHttpChain(httpChain);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        httpChain.setCallFailed(SystemClock.elapsedRealtime());

        // Same speed computation as callEnd, measured up to the failure time instead.
        long duration = httpChain.getCallFailed() - httpChain.getCallStart();
        httpChain.setRxSpeed( duration > 0 && rxBytes > 0L ? rxBytes * 1000 / duration : 0);
        httpChain.setTxSpeed( duration > 0 && txBytes > 0L ? txBytes * 1000 / duration : 0);

        // Stores the exception's toString, its class name plus message, or unknown when none is
        // passed.
        httpChain.setException(ioe == null ? "unknown" : ioe.toString());
        HttpMonitor.getInstance().addHttpChain(httpChain);
    }
}
