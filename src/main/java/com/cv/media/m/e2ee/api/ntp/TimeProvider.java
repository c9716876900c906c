package com.cv.media.m.e2ee.api.ntp;

import java.util.Date;

/**
 * A source of wall-clock time.
 */
public interface TimeProvider {

    Date now();

    long currentTimeMillis();

    /**
     * Whether a reference time has been set; ServerTimeProvider turns it true on the first
     * setServerTime.
     */
    boolean wasInitialized();
}
