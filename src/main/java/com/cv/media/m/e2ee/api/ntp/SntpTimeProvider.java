/*
 * Asks one server over UDP, with a 10 s timeout, and on success stores its transmit timestamp
 * through setServerTime, so the inherited clock then advances from it. Any exception is logged and
 * gives false, leaving any earlier time in place; the client is closed on every path.
 */
package com.cv.media.m.e2ee.api.ntp;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import timber.log.Timber;

/**
 * Time from one SNTP request, kept and advanced by elapsed realtime as the server's time is.
 */
public class SntpTimeProvider extends ServerTimeProvider {
    private static final String NTP_SERVER = "time.google.com";
    private static final int TIMEOUT_MS = 10000;

    public boolean requestNtpTime() {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(TIMEOUT_MS);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(NTP_SERVER));
            long time = info.getMessage().getTransmitTimeStamp().getTime();
            // A time at or before the epoch is rejected rather than stored as the server time.
            if (time <= 0) {
                return false;
            }
            setServerTime(time);
            return true;
        } catch (Exception e) {
            Timber.e(e, "sntp request failed");
            return false;
        } finally {
            client.close();
        }
    }
}
