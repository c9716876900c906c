/*
 * Owns one local key server for the whole test run, started lazily by url(). It holds one known
 * share key, two meta keys (ids 11 and 12, business types 0 and 3), the field rules and a folder
 * of served files. url() also feeds the matching API key and IV into ApiData. init opens E2ee and
 * runs the library's init against that server, and await turns the listener callbacks into a
 * blocking call. encrypt builds field values in the form the server sends, so tests can make
 * encrypted input locally.
 */
package com.cv.media.m.e2ee;

import org.robolectric.RuntimeEnvironment;

import com.cv.media.m.e2ee.listener.InitListener;
import com.cv.media.m.e2ee.params.BasicRequestParams;
import com.cv.media.m.e2ee.params.RequestParams;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import keyserver.KeyServer;

/**
 * The one key server stand-in of the test run (ApiServer reads its server list once per process),
 * and the init that a host app makes against it.
 */
public final class KeyServerFixture {
    /**
     * A 16-byte share key that travels Base64-encoded; the server's list holds only this one.
     */
    public static final byte[] SHARE_KEY_BYTES = "share-key-16byte".getBytes();
    public static final String SHARE_KEY = Base64.getEncoder().encodeToString(SHARE_KEY_BYTES);
    public static final long META_KEY_ID = 11;
    public static final byte[] META_KEY = "meta-key-0123456".getBytes();
    public static final long STREAM_KEY_ID = 12;
    public static final byte[] STREAM_KEY = "stream-key-01234".getBytes();
    /**
     * The API AES key is URL-safe Base64 of 16 bytes, while the IV is passed as its 16 raw
     * characters.
     */
    public static final String AAK = Base64.getUrlEncoder().encodeToString("api-aes-key-0001".getBytes());
    public static final String AAI = "api-aes-iv-00001";
    public static final String API = "/api/vod/detail";
    /** An API whose answer is a JSON array at the top. */
    public static final String LIST_API = "/api/vod/list";
    /**
     * Three entries: a metaType 0 rule for API naming the request field $.title and the response
     * paths title, each actors[*].name and each member of extra; a metaType 2 rule for
     * $.result.poster, the field the tests see rewritten to the proxy; and LIST_API's rule for
     * name in each element of a top-level array.
     */
    public static final String RULES = "[{\"metaType\":\"0\",\"metaData\":{\"api\":\"" + API + "\","
            + "\"request\":{\"fields\":[{\"path\":\"$.title\"}]},"
            + "\"response\":{\"fields\":[{\"path\":\"$.result.title\"},{\"path\":\"$.result.actors[*].name\"},"
            + "{\"path\":\"$.result.extra.*\"}]}}},"
            + "{\"metaType\":\"2\",\"metaData\":{\"api\":\"" + API + "\",\"response\":{\"fields\":[{\"path\":\"$.result.poster\"}]}}},"
            + "{\"metaType\":\"0\",\"metaData\":{\"api\":\"" + LIST_API + "\",\"response\":{\"fields\":[{\"path\":\"$[*].name\"}]}}}]";

    /**
     * Written once per process inside the synchronized url() and read by all tests afterwards.
     */
    private static KeyServer server;
    private static String url;
    private static File filesDir;

    private KeyServerFixture() {
    }

    /**
     * Synchronized so concurrent first callers start only one server; the value of server.start()
     * becomes the port of the URL.
     */
    public static synchronized String url() throws Exception {
        if (server == null) {
            filesDir = Files.createTempDirectory("keyserver-files").toFile();
            server = new KeyServer(Collections.singletonList(SHARE_KEY),
                    Arrays.asList(new KeyServer.MetaKey(META_KEY_ID, 0, META_KEY),
                            new KeyServer.MetaKey(STREAM_KEY_ID, 3, STREAM_KEY)),
                    RULES, AAK, AAI, filesDir);
            url = "http://127.0.0.1:" + server.start() + "/";
            // CryptMessageUtils keeps the first API key and IV it reads
            ApiData.getInstance().setAak(AAK);
            ApiData.getInstance().setAai(AAI);
        }
        return url;
    }

    /** The folder whose files the stand-in serves under /files/. */
    public static File filesDir() throws Exception {
        // Calling url() first guarantees the server, and with it filesDir, exists.
        url();
        return filesDir;
    }

    /**
     * Token, protocol and the same AAK and AAI the server was built with; each call returns a new
     * params object.
     */
    public static RequestParams params() {
        return new BasicRequestParams()
                .setTokenParameter("token-1")
                .setParameter("prot", "ACM21")
                .setParameter("aak", AAK)
                .setParameter("aai", AAI);
    }

    /** Opens E2ee and inits it; gives null on success, else the failure. */
    public static Throwable init(RequestParams params, String shareKey) throws Exception {
        // The switch goes on first, since init with the switch off fails with
        // E2eeFeatureClosedException.
        E2eeApiBox.get().setE2eeSwitch(true);
        return await(listener -> {
            try {
                E2eeApiBox.get().init(RuntimeEnvironment.getApplication(),
                        Collections.singletonList(url()), params, shareKey, listener);
            } catch (Exception e) {
                // url() declares Exception, which a Consumer can't throw, so it resurfaces as an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Blocks until either callback fires, on whatever thread, or 30 seconds pass; returns null
     * after onInitSuccess and the given throwable after onInitFail.
     */
    public static Throwable await(java.util.function.Consumer<InitListener> init) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        init.accept(new InitListener() {
            @Override
            public void onInitSuccess() {
                done.countDown();
            }

            @Override
            public void onInitFail(Throwable throwable) {
                failure.set(throwable);
                done.countDown();
            }
        });
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("init gave no answer");
        }
        return failure.get();
    }

    /** A field as the server sends it: encrypted with the business-type-0 meta key. */
    public static String encrypt(String text) throws Exception {
        // AES/ECB with PKCS5 padding under META_KEY, Base64 data, and META_KEY_ID alongside;
        // callers embed the returned object text unquoted as a JSON value, and text.getBytes()
        // uses the default charset.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(META_KEY, "AES"));
        return "{\"metaKeyId\":" + META_KEY_ID + ",\"data\":\""
                + Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes())) + "\"}";
    }
}
