/*
 * Tests file decryption and the local file proxy. container builds encrypted media files in the
 * layout the library reads. The first test checks decryptFile for a valid container, a plain file,
 * an unknown key id and a cut-off header. The second serves a container through the proxy, checks
 * status codes, open descriptors and leftover files, then stops and restarts the proxy. Both need
 * KeyServerFixture.init first so the meta key under META_KEY_ID is loaded.
 */
package com.cv.media.m.e2ee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cv.media.m.e2ee.proxy.ProxyFileService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTest {
    /**
     * 45 bytes, which PKCS5 padding turns into 48, so the encrypted data spans three AES blocks.
     */
    private static final byte[] CLEAR = "clear poster bytes, longer than one AES block".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A media file as FileTool reads it: GSFC and KYID segments, EDAT, 16 bytes, AES/ECB data. */
    static byte[] container(long keyId) throws Exception {
        // Encrypted under META_KEY, so the container decrypts only when that key is loaded under
        // the id written into KYID; container(99) uses the same key with an id the server never
        // sent.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KeyServerFixture.META_KEY, "AES"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each header segment is a four-byte ASCII tag followed by two ints, which
        // DataOutputStream writes big-endian.
        out.writeBytes("GSFC");
        out.writeInt(12);
        out.writeInt(1);
        out.writeBytes("KYID");
        out.writeInt(12);
        // The long key id is narrowed to int here, so ids outside the int range would wrap.
        out.writeInt((int) keyId);
        out.writeBytes("EDAT");
        out.write(new byte[16]);
        out.write(cipher.doFinal(CLEAR));
        return bytes.toByteArray();
    }

    /**
     * Files land in the JUnit temporary folder, which is removed after each test; newFile fails on
     * an existing name, so each name is used once per test.
     */
    private File write(String name, byte[] bytes) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void decryptFileWritesTheClearFile() throws Exception {
        assertNull(KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY));
        String out = new File(folder.getRoot(), "clear").getPath();
        // On success decryptFile returns the output path, and the output holds exactly CLEAR.
        assertEquals(out, E2eeApiBox.get().decryptFile(write("enc", container(KeyServerFixture.META_KEY_ID)).getPath(), out));
        assertArrayEquals(CLEAR, Files.readAllBytes(new File(out).toPath()));

        String copy = new File(folder.getRoot(), "copy").getPath();
        // A file without the container header is copied through, and the output path is still
        // returned.
        assertEquals(copy, E2eeApiBox.get().decryptFile(write("plain", CLEAR).getPath(), copy));
        assertArrayEquals(CLEAR, Files.readAllBytes(new File(copy).toPath()));

        // With a key id that has no loaded key, decryptFile returns the input path instead of the
        // output path.
        String unknownKey = write("unknown", container(99)).getPath();
        assertEquals(unknownKey, E2eeApiBox.get().decryptFile(unknownKey, new File(folder.getRoot(), "none").getPath()));

        // a header that ends before its EDAT segment
        String truncated = write("truncated", Arrays.copyOf(container(KeyServerFixture.META_KEY_ID), 12)).getPath();
        // The 12 bytes hold only the GSFC segment; running on another thread with a ten-second
        // limit turns a parser that loops on the short header into a failure instead of a hung
        // test.
        Future<String> answer = Executors.newSingleThreadExecutor().submit(
                () -> E2eeApiBox.get().decryptFile(truncated, new File(folder.getRoot(), "cut").getPath()));
        assertEquals(truncated, answer.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void theProxyServesFilesClear() throws Exception {
        // Placed in the key server's served folder, so its URL is KeyServerFixture.url() followed
        // by files/poster.png.
        Files.write(new File(KeyServerFixture.filesDir(), "poster.png").toPath(), container(KeyServerFixture.META_KEY_ID));
        // the listener that init starts sets the prefix once it listens
        E2eeApiBox.get().closeE2ee();
        // Emptying the prefix after closing makes the loop below see the proxy prefix only after
        // the restarted proxy listens.
        E2eeBox.getInstance().initFileProxyUrlPrefix("");
        assertNull(KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY));
        String original = KeyServerFixture.url() + "files/poster.png";
        String answer = "{\"result\":{\"poster\":\"" + original + "\"}}";

        String proxied = null;
        // Polls up to 100 times at 50 ms for the rewrite; the proxied URL is the proxy prefix
        // followed by the whole original URL.
        for (int i = 0; i < 100; i++) {
            proxied = new JSONObject(E2eeApiBox.get().decryptStringWithApi(answer, KeyServerFixture.API))
                    .getJSONObject("result").getString("poster");
            if (proxied.startsWith("http://127.0.0.1:15858/")) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals("http://127.0.0.1:15858/" + original, proxied);

        HttpURLConnection connection = (HttpURLConnection) new URL(proxied).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertNotNull(connection.getHeaderField("Date"));
        assertArrayEquals(CLEAR, connection.getInputStream().readAllBytes());
        // the download's temp file is no longer open
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    assertFalse(Files.readSymbolicLink(descriptor).toString().contains("poster_temp"));
                } catch (IOException closedMeanwhile) {
                    // the listing's own descriptor
                }
            }
        }

        // a file the server doesn't hold: 404, and nothing of it stays in the app's files
        URL missing = new URL("http://127.0.0.1:15858/" + KeyServerFixture.url() + "files/none.png");
        // A missing upstream file gives 404 and leaves no file whose name starts with none in the
        // app's files folder.
        assertEquals(404, ((HttpURLConnection) missing.openConnection()).getResponseCode());
        for (String name : E2eeApiBox.get().getContext().getFilesDir().list()) {
            assertFalse(name, name.startsWith("none"));
        }

        // Binding port 0 and closing the socket yields a just-freed port that refuses connections,
        // used as an unreachable upstream.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        URL unreachable = new URL("http://127.0.0.1:15858/http://127.0.0.1:" + closedPort + "/files/gone.png");
        // An unreachable upstream also gives 404.
        assertEquals(404, ((HttpURLConnection) unreachable.openConnection()).getResponseCode());

        E2eeApiBox.get().closeE2ee();
        // closeE2ee stops the proxy, so its port refuses connections afterwards.
        assertTrue(refused(15858));

        // a stopped proxy starts again
        ProxyFileService.getInstance().startService();
        boolean listening = false;
        for (int i = 0; i < 100 && !listening; i++) {
            try (Socket socket = new Socket("127.0.0.1", 15858)) {
                listening = true;
            } catch (IOException notYetListening) {
                Thread.sleep(50);
            }
        }
        assertTrue(listening);
        // stopService alone also frees the port.
        ProxyFileService.getInstance().stopService();
        assertTrue(refused(15858));
    }

    /** Whether connecting is refused within two seconds (a closed port can take a moment here). */
    static boolean refused(int port) throws InterruptedException {
        // Each accepted connection is closed and followed by a 50 ms wait; the first refused one
        // returns true, and false means all 40 attempts were accepted.
        for (int i = 0; i < 40; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                Thread.sleep(50);
            } catch (IOException e) {
                return true;
            }
        }
        return false;
    }
}
