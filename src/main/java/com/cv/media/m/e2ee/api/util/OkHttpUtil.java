/*
 * getInstance builds the client on first use with double-checked locking and returns that same
 * instance on every later call, so all callers share its connection pool, DNS and listener.
 * Connect and read timeouts are 15 seconds each.
 */
package com.cv.media.m.e2ee.api.util;

import com.cv.media.m.e2ee.api.httpMonitor.HttpEventListener;
import com.cv.media.m.e2ee.api.interceptor.HttpsRequestInterceptor;
import com.cv.media.m.e2ee.api.interceptor.HttpsResponseInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the library: resolves through EnhancedDns, records each call in the
 * HttpMonitor and passes requests and answers through the E2ee interceptors.
 */
public class OkHttpUtil {

    private static final long TIMEOUT_SECONDS = 15;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile OkHttpUtil instance;
    private final OkHttpClient okHttpClient;

    private OkHttpUtil() {
        // Application interceptors run in the order added: the request interceptor sees an
        // outgoing request first, and the answer passes back through the response interceptor
        // before it; swapping the two lines changes that order.
        okHttpClient = new OkHttpClient.Builder()
                .dns(new EnhancedDns())
                .eventListenerFactory(HttpEventListener.FACTORY)
                .addInterceptor(new HttpsRequestInterceptor())
                .addInterceptor(new HttpsResponseInterceptor())
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpUtil getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtil.class) {
                if (instance == null) {
                    instance = new OkHttpUtil();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
