/*
 * Process-wide collector for the per-call timing records from HttpEventListener, kept in a
 * thread-safe list while watching is on.
 */
package com.cv.media.m.e2ee.api.httpMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpMonitor {

    private static volatile HttpMonitor mInstance = null;
    /**
     * Double-checked locking: the volatile field makes the lazily built instance visible to every
     * thread, and the lock ensures the constructor runs once.
     */
    public static HttpMonitor getInstance() {
        if (mInstance == null) {
            synchronized (HttpMonitor.class) {
                if (mInstance == null) {
                    mInstance = new HttpMonitor();
                }
            }
        }
        return mInstance;
    }

    /**
     * HTTP耗时记录集合
     */
    private List<HttpChain> httpChains;

    /**
     * 是否进行HTTP检测方案
     */
    private boolean mWatch = true;

    public HttpMonitor() {
        httpChains = Collections.synchronizedList(new ArrayList<HttpChain>(50));
    }

    public void addHttpChain(HttpChain chain) {
        if (chain != null && mWatch) {
            httpChains.add(chain);
        }
    }

    /**
     * Returns the live list, not a copy; iterating it safely requires holding its lock via
     * synchronized on the list.
     */
    public List<HttpChain> getHttpChain() {
        return httpChains;
    }
    
    public void setWatch(boolean watch) {
        this.mWatch = watch;
    }
}
