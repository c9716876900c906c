package com.cv.media.m.e2ee.api.ntp;

import android.os.SystemClock;

import java.util.Date;

/**
 * The device clock until a trusted time is set; after that, that time advanced by elapsed
 * realtime.
 */
public class SystemTimeProvider implements TimeProvider {
    private boolean initialized;
    private long lastUpdateTicks;
    private long systemTime;

    public void setSystemTime(long systemTimeMs) {
        systemTime = systemTimeMs;
        lastUpdateTicks = SystemClock.elapsedRealtime();
        initialized = true;
    }

    @Override
    public Date now() {
        return new Date(currentTimeMillis());
    }

    @Override
    public long currentTimeMillis() {
        if (!initialized) {
            return System.currentTimeMillis();
        }
        return systemTime + SystemClock.elapsedRealtime() - lastUpdateTicks;
    }

    @Override
    public boolean wasInitialized() {
        return initialized;
    }
}
