/*
 * setServerTime stores a time with the elapsed-realtime tick of that moment, and currentTimeMillis
 * adds the ticks since. Example: set 1_000_000 at tick 50_000, read at tick 52_500, gives
 * 1_002_500. Before any set both fields are 0, so the result is bare elapsed realtime; callers
 * check wasInitialized first.
 */
package com.cv.media.m.e2ee.api.ntp;

import android.os.SystemClock;

import java.util.Date;

/**
 * The time the server last reported, advanced by elapsed realtime.
 */
public class ServerTimeProvider implements TimeProvider {
    private boolean initialized;
    private long lastUpdateTicks;
    private long serverTime;

    public void setServerTime(long serverTimeMs) {
        serverTime = serverTimeMs;
        lastUpdateTicks = SystemClock.elapsedRealtime();
        initialized = true;
    }

    @Override
    public Date now() {
        return new Date(currentTimeMillis());
    }

    @Override
    public long currentTimeMillis() {
        return serverTime + SystemClock.elapsedRealtime() - lastUpdateTicks;
    }

    @Override
    public boolean wasInitialized() {
        return initialized;
    }
}
