/*
 * Tests AbstractServerApi through KeyApi, a small subclass that calls getKeyInfo on the local key
 * server. A failed call moves on to the next server in the list, and replaceServer swaps the list.
 * A request whose API key AES can't use fails with a fixed message. A truncated deflate stream
 * inflates to null, and an error body becomes a BusinessException. KeyApi builds the request from
 * the fixture's share key and can override the signature.
 */
package com.cv.media.m.e2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cv.media.m.e2ee.api.exception.BusinessException;
import com.cv.media.m.e2ee.api.model.ApiKeyInfoRequest;
import com.cv.media.m.e2ee.api.model.ApiKeyInfoResponse;
import com.cv.media.m.e2ee.api.server.AbstractServerApi;
import com.cv.media.m.e2ee.api.util.CryptMessageUtils;
import com.cv.media.m.e2ee.api.util.GZipUtils;
import com.cv.media.m.e2ee.server.ApiServerApi;
import com.cv.media.m.e2ee.tool.SHATool;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static class KeyApi extends AbstractServerApi<ApiServerApi> {
        /**
         * The server list is set right after init; its order decides which server call tries
         * first.
         */
        KeyApi(String... servers) {
            init("user", new byte[0]);
            replaceServer(Arrays.asList(servers), ApiServerApi.class);
        }

        ApiKeyInfoResponse keyInfo(String signature) {
            ApiKeyInfoRequest request = new ApiKeyInfoRequest();
            request.setProt("ACM21");
            // The server identifies the share key by its SHA-256 hash, not the key itself.
            request.setHashedShareKey(SHATool.getSHA256StrJava(KeyServerFixture.SHARE_KEY));
            // call builds the message and the lambda sends it, a non-null signature first
            // replacing the message's own; toBlocking().first() waits for the single
            // ApiKeyInfoResponse and throws on failure.
            return call(request, message -> {
                if (signature != null) {
                    message.setSignature(signature);
                }
                return getServer().getKeyInfo(message);
            }, ApiKeyInfoResponse.class, "getKeyInfo").toBlocking().first();
        }
    }

    @Test
    public void aFailedCallMovesToTheNextServer() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The just-freed port refuses, so the first call fails but moves the current index to 1,
        // and the next call reaches the fixture server and gets both encrypted meta keys.
        KeyApi api = new KeyApi("http://127.0.0.1:" + closedPort + "/", KeyServerFixture.url());
        try {
            api.keyInfo(null);
            fail("the closed port answered");
        } catch (RuntimeException expected) {
            assertEquals(1, api.getCurServerIndex());
        }
        assertEquals(2, api.keyInfo(null).getResult().getEncMetaKeys().size());

        // a shorter list replaces the current one
        api = new KeyApi("http://127.0.0.1:" + closedPort + "/", KeyServerFixture.url());
        // A one-entry list makes the fixture server current, so the very first call succeeds.
        api.replaceServer(Collections.singletonList(KeyServerFixture.url()), ApiServerApi.class);
        assertEquals(2, api.keyInfo(null).getResult().getEncMetaKeys().size());
    }

    @Test
    public void messagesThatCannotBeEncryptedOrInflatedFail() throws Exception {
        KeyApi api = new KeyApi(KeyServerFixture.url());
        // API_AES_KEY is a static field of CryptMessageUtils; it is swapped by reflection and
        // restored in finally so later requests in the run still encrypt.
        Field key = CryptMessageUtils.class.getDeclaredField("API_AES_KEY");
        key.setAccessible(true);
        Object apiKey = key.get(null);
        // an API key of a length AES doesn't take
        key.set(null, "c2hvcnQ=");
        try {
            api.keyInfo(null);
            fail("the request went out unencrypted");
        } catch (RuntimeException e) {
            assertEquals("build request error!", e.getMessage());
        } finally {
            key.set(null, apiKey);
        }

        // Deflates a small body, cuts the output to half its length and Base64-encodes it;
        // uncompressInflater must return null, and the thread with a ten-second limit turns a loop
        // on incomplete input into a failure.
        Deflater deflater = new Deflater();
        deflater.setInput("{\"errCode\":0,\"result\":{}}".getBytes());
        deflater.finish();
        byte[] deflated = new byte[100];
        int length = deflater.deflate(deflated);
        String truncated = Base64.getEncoder().encodeToString(Arrays.copyOf(deflated, length / 2));
        Future<String> inflated = Executors.newSingleThreadExecutor().submit(() -> GZipUtils.uncompressInflater(truncated));
        assertNull(inflated.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void anErrorBodyBecomesABusinessException() throws Exception {
        KeyApi api = new KeyApi(KeyServerFixture.url());
        try {
            // The server rejects the forged signature with an error body, and call turns it into a
            // BusinessException whose message joins status, reason and detail with dashes.
            api.keyInfo("forged");
            fail("a forged signature was taken");
        } catch (BusinessException e) {
            // Gson reads the numeric status as a double
            assertEquals("403.0-Forbidden-bad signature", e.getMessage());
        }
    }
}
