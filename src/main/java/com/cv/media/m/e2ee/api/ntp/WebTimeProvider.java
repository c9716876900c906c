/*
 * Supplies a wall-clock time taken from the HTTP Date header of a fixed server list and then
 * advanced by the monotonic elapsed-realtime clock. requestWebTime fills webTime and
 * lastUpdateTicks and sets initialized, and the read methods derive the time from those two
 * fields.
 */
package com.cv.media.m.e2ee.api.ntp;

import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WebTimeProvider implements TimeProvider {
    private static final List<String> webServers = new ArrayList<>();

    private boolean initialized;

    private long lastUpdateTicks;
    private long webTime;

    static {
        webServers.add("https://www.baidu.com");
        webServers.add("https://www.google.com");
    }


    private boolean cacheExpired() {
        // Holds true before the first success, or once 60 minutes of elapsed realtime have passed
        // since the last one, so requestWebTime skips the network while the cache is fresh.
        return !wasInitialized() || wasInitialized() && SystemClock.elapsedRealtime() - lastUpdateTicks >= TimeUnit.MINUTES.toMillis(60);
    }

    @Override
    public Date now() {
        return new Date(currentTimeMillis());
    }

    @Override
    public long currentTimeMillis() {
        // Adds the realtime elapsed since the fetch: a time of 1,000,000 fetched at tick 5,000 and
        // read at tick 8,000 gives 1,003,000.
        return webTime + SystemClock.elapsedRealtime() - lastUpdateTicks;
    }

    @Override
    public boolean wasInitialized() {
        return initialized;
    }

    public boolean requestWebTime() {
        if (!cacheExpired()) {
            return true;
        }

        for (String webServer : webServers) {
            try {
                URL url = new URL(webServer);//取得资源对象
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();//生成连接对象
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // getDate yields 0 when no Date header is known, so that server is skipped. Any
                // exception also moves on to the next server.
                long time = connection.getDate();
                connection.disconnect();
                if (time <= 0) {
                    continue;
                }

                webTime = time;
                lastUpdateTicks = SystemClock.elapsedRealtime();
                initialized = true;

                Timber.e("web time is %s", "" + time);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
