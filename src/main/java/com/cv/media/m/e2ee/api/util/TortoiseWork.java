/*
 * Posts and delayed posts share one single-threaded executor, so tasks never run at once and a
 * long task delays every task behind it.
 */
package com.cv.media.m.e2ee.api.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs posted work in order.
 */
public class TortoiseWork {

    private static final TortoiseWork INSTANCE = new TortoiseWork();
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, runnable -> {
        Thread thread = new Thread(runnable, "TortoiseWork");
        // Daemon, so queued or delayed tasks never keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    public static TortoiseWork getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        executor.execute(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        // Delayed tasks wait in the executor's queue, which ClockDnsMonitorTest reads to count
        // retries.
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
