package com.cv.media.m.e2ee.api.ntp;

import android.os.SystemClock;

import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import timber.log.Timber;

/**
 * Time from one SNTP request, advanced by elapsed realtime.
 */
public class SntpTimeProvider implements TimeProvider {
    private static final String NTP_SERVER = "time.google.com";
    private static final int TIMEOUT_MS = 10000;

    private boolean initialized;
    private long lastUpdateTicks;
    private long ntpTime;

    public boolean requestNtpTime() {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(TIMEOUT_MS);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(NTP_SERVER));
            long time = info.getMessage().getTransmitTimeStamp().getTime();
            if (time <= 0) {
                return false;
            }
            ntpTime = time;
            lastUpdateTicks = SystemClock.elapsedRealtime();
            initialized = true;
            return true;
        } catch (Exception e) {
            Timber.e(e, "sntp request failed");
            return false;
        } finally {
            client.close();
        }
    }

    @Override
    public Date now() {
        return new Date(currentTimeMillis());
    }

    @Override
    public long currentTimeMillis() {
        return ntpTime + SystemClock.elapsedRealtime() - lastUpdateTicks;
    }

    @Override
    public boolean wasInitialized() {
        return initialized;
    }
}
