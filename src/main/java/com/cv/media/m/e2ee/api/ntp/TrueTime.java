/*
 * Combines four time sources into one clock, reached through a single instance built when the
 * class loads. Readers take the first initialized source in the order server, system, SNTP, web.
 * sync posts one background job that runs the SNTP fetch and then the web fetch, and each retries
 * every five minutes on failure. A successful SNTP fetch and every server time update are copied
 * into the system source, so it acts as the second tier until the server source is set.
 */
package com.cv.media.m.e2ee.api.ntp;

import com.cv.media.m.e2ee.api.util.TortoiseWork;

import java.util.Date;
import java.util.MissingResourceException;
import java.util.concurrent.TimeUnit;

public class TrueTime {
    private static TrueTime INSTANCE = new TrueTime();
    private ServerTimeProvider mServer = new ServerTimeProvider();
    private SystemTimeProvider mSystem;
    private SntpTimeProvider mSntp;
    private WebTimeProvider mWeb;

    public static void init() {
        INSTANCE.sync();
    }

    public static TrueTime getInstance() {
        return INSTANCE;
    }

    private TrueTime() {
        mSystem = new SystemTimeProvider();
        mSntp = new SntpTimeProvider();
        mWeb = new WebTimeProvider();
    }

    public Date now() {
        return new Date(currentTimeMillis());
    }

    public long currentTimeMillis() {
        if (mServer.wasInitialized()) {
            return mServer.currentTimeMillis();
        }

        if (mSystem.wasInitialized()) {
            return mSystem.currentTimeMillis();
        }

        if (mSntp.wasInitialized()) {
            return mSntp.currentTimeMillis();
        }

        if (mWeb.wasInitialized()) {
            return mWeb.currentTimeMillis();
        }

        // When no source is initialized this still returns the system source's reading instead of
        // failing, unlike trueTimeOrZero.
        return mSystem.currentTimeMillis();
    }

    /**
     * Uses the same priority order as currentTimeMillis but returns 0 when no source is
     * initialized, so callers can tell a synced time from a fallback.
     */
    public long trueTimeOrZero() {
        if (mServer.wasInitialized()) {
            return mServer.currentTimeMillis();
        }

        if (mSystem.wasInitialized()) {
            return mSystem.currentTimeMillis();
        }

        if (mSntp.wasInitialized()) {
            return mSntp.currentTimeMillis();
        }

        if (mWeb.wasInitialized()) {
            return mWeb.currentTimeMillis();
        }

        return 0;
    }

    public void sync() {
        TortoiseWork.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ntpSync();
                webSync();
            }
        });
    }

    public void ntpSync() {
        // On success the SNTP result seeds the system source. On failure this reschedules itself
        // on the same worker after five minutes and repeats until a request succeeds.
        if (mSntp.requestNtpTime()) {
            mSystem.setSystemTime(mSntp.currentTimeMillis());
        } else {
            TortoiseWork.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ntpSync();
                }
            }, TimeUnit.MINUTES.toMillis(5));
        }
    }

    public void webSync() {
        try {
            if (!mWeb.requestWebTime()) {
                TortoiseWork.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webSync();
                    }
                }, TimeUnit.MINUTES.toMillis(5));
            }
        } catch (MissingResourceException e) {
            // A MissingResourceException is only printed and schedules no retry, unlike a false
            // result.
            e.printStackTrace();
        }
    }

    public void updateServerTime(long serverTimeMs) {
        mServer.setServerTime(serverTimeMs);
        mSystem.setSystemTime(serverTimeMs);
    }
}
