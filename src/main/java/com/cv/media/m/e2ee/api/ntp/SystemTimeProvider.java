package com.cv.media.m.e2ee.api.ntp;

/**
 * The device clock until a trusted time is set; after that, that time advanced by elapsed
 * realtime.
 */
public class SystemTimeProvider extends ServerTimeProvider {

    public void setSystemTime(long systemTimeMs) {
        setServerTime(systemTimeMs);
    }

    @Override
    public long currentTimeMillis() {
        // Follows the device clock only until setSystemTime or setServerTime is first called.
        return wasInitialized() ? super.currentTimeMillis() : System.currentTimeMillis();
    }
}
