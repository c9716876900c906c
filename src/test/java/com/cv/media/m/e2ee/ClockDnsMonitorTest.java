/*
 * Checks shared singletons under Robolectric, whose shadowed SystemClock lets the tests move
 * elapsed realtime by hand: TrueTime's background sync and retry scheduling on TortoiseWork,
 * EnhancedDns and DnsService lookups with configured DNS servers, and HttpMonitor's recording of
 * calls through OkHttpUtil's client. The monitor test reaches its local server by the name
 * keyserver.test, which the DNS test expects to resolve to 127.0.0.1.
 */
package com.cv.media.m.e2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cv.media.m.e2ee.api.httpMonitor.HttpChain;
import com.cv.media.m.e2ee.api.httpMonitor.HttpMonitor;
import com.cv.media.m.e2ee.api.ntp.TrueTime;
import com.cv.media.m.e2ee.api.server.DnsService;
import com.cv.media.m.e2ee.api.util.EnhancedDns;
import com.cv.media.m.e2ee.api.util.OkHttpUtil;
import com.cv.media.m.e2ee.api.util.TortoiseWork;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

@RunWith(RobolectricTestRunner.class)
public class ClockDnsMonitorTest {

    @Test
    public void trueTimeSyncsInTheBackgroundAndFollowsTheServerTime() throws Exception {
        TrueTime trueTime = TrueTime.getInstance();
        assertEquals(0, trueTime.trueTimeOrZero());
        assertTrue(Math.abs(trueTime.currentTimeMillis() - System.currentTimeMillis()) < 1000);

        // no time server resolves in test runs: both syncs fail and schedule a retry
        TrueTime.init();
        CountDownLatch synced = new CountDownLatch(1);
        // TortoiseWork runs posted work in order on one thread, so this latch opens only after all
        // work posted before it has run.
        TortoiseWork.getInstance().post(synced::countDown);
        assertTrue(synced.await(60, TimeUnit.SECONDS));
        // Reads the private executor by reflection to see the delayed tasks still queued; two are
        // expected, one retry per failed sync.
        Field executor = TortoiseWork.class.getDeclaredField("executor");
        executor.setAccessible(true);
        Object[] retries = ((ScheduledThreadPoolExecutor) executor.get(TortoiseWork.getInstance())).getQueue().toArray();
        assertEquals(2, retries.length);
        for (Object retry : retries) {
            long delay = ((Delayed) retry).getDelay(TimeUnit.SECONDS);
            // The bound allows for time spent since scheduling: a retry set for 300 seconds reads
            // a little under that, and anything above 240 passes.
            assertTrue(delay > 240 && delay <= 300);
        }
        assertEquals(0, trueTime.trueTimeOrZero());

        // From here the clock follows the server: 1_000_000 plus the 2_500 ms the shadow clock
        // advances gives 1_002_500 from both readers.
        trueTime.updateServerTime(1_000_000L);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        assertEquals(1_002_500L, trueTime.trueTimeOrZero());
        assertEquals(1_002_500L, trueTime.currentTimeMillis());
    }

    @Test
    public void dnsTriesRdnsThenTheSystemThenDnsJava() throws Exception {
        ApiData.getInstance().setDnsServers("127.0.0.1,not-an-ip");
        assertTrue(OkHttpUtil.getInstance().getOkHttpClient().dns() instanceof EnhancedDns);

        assertEquals(InetAddress.getByName("127.0.0.1"), new EnhancedDns().lookup("keyserver.test").get(0));
        // not in the test hosts file, so only dnsjava (reading /etc/hosts) resolves it; the name is
        // absolute, so no search domain is asked for
        assertTrue(new EnhancedDns().lookup("localhost.").get(0).isLoopbackAddress());

        // An IP literal comes back as that same address.
        assertEquals(InetAddress.getByName("10.1.2.3"), DnsService.getInstance().lookup("10.1.2.3").get(0));
        int configured = 0;
        for (Resolver resolver : ((ExtendedResolver) Lookup.getDefaultResolver()).getResolvers()) {
            if (((SimpleResolver) resolver).getAddress().equals(new InetSocketAddress("127.0.0.1", 53))) {
                configured++;
            }
        }
        assertEquals(1, configured);
    }

    @Test
    public void theMonitorRecordsEachCallOfTheClient() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Advancing the shadow clock inside the handler makes the call last exactly 100 ms of
            // elapsed realtime, which the chain assertions depend on.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            exchange.sendResponseHeaders(200, 1000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
            }
        });
        server.start();
        OkHttpClient client = OkHttpUtil.getInstance().getOkHttpClient();
        List<HttpChain> chains = HttpMonitor.getInstance().getHttpChain();
        // The list is read once and its size checked after each call, so getHttpChain is expected
        // to return the live list, not a snapshot.
        int before = chains.size();
        try {
            String url = "http://keyserver.test:" + server.getAddress().getPort() + "/poster";
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(1000, response.body().bytes().length);
            }
            assertEquals(before + 1, chains.size());
            HttpChain chain = chains.get(before);
            assertEquals(url, chain.getUrl());
            assertTrue(chain.getDnsEnd() >= chain.getDnsStart() && chain.getDnsStart() > 0);
            assertEquals(100, chain.getCallEnd() - chain.getCallStart());
            assertEquals(10_000, chain.getRxSpeed());
            assertNull(chain.getException());

            int closedPort;
            // Binding port 0 takes a free port and closing it leaves nothing listening, so the
            // connect is refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            try {
                client.newCall(new Request.Builder().url("http://127.0.0.1:" + closedPort + "/").build()).execute();
                fail("the closed port answered");
            } catch (IOException expected) {
                // connection refused
            }
            assertEquals(before + 2, chains.size());
            assertNotNull(chains.get(before + 1).getException());

            // With watching off a completed call adds no record; it is turned back on here and
            // again in finally so a failure cannot leave it off.
            HttpMonitor.getInstance().setWatch(false);
            client.newCall(new Request.Builder().url(url).build()).execute().close();
            assertEquals(before + 2, chains.size());
            HttpMonitor.getInstance().setWatch(true);

            // calls that end together are each recorded
            Thread[] threads = new Thread[4];
            // Four threads add 10_000 records each at once; the size check expects all 40_000, so
            // adding must lose none under contention.
            for (int t = 0; t < threads.length; t++) {
                threads[t] = new Thread(() -> {
                    for (int i = 0; i < 10_000; i++) {
                        HttpMonitor.getInstance().addHttpChain(new HttpChain());
                    }
                });
                threads[t].start();
            }
            for (Thread thread : threads) {
                thread.join();
            }
            assertEquals(before + 2 + 40_000, chains.size());
        } finally {
            HttpMonitor.getInstance().setWatch(true);
            server.stop(0);
        }
    }
}
