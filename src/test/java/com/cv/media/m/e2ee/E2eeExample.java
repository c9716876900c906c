/*
 * Walks through a host app's full use of the library as one runnable test that prints each step.
 * It puts an encrypted poster into the local key server's served folder, opens and inits E2ee, and
 * decrypts a response. In that response the title is encrypted and the poster URL gets rewritten
 * to the local file proxy. It then round-trips encryptString, downloads the poster through the
 * proxy and closes E2ee. Nothing is asserted, so problems show only as exceptions or in the
 * printed output.
 */
package com.cv.media.m.e2ee;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What a host app does, against the key server stand-in on 127.0.0.1:
 * mvn -q test -Dtest=E2eeExample
 */
@RunWith(RobolectricTestRunner.class)
public class E2eeExample {

    @Test
    public void run() throws Exception {
        String server = KeyServerFixture.url();
        Files.write(new File(KeyServerFixture.filesDir(), "poster.png").toPath(),
                FileTest.container(KeyServerFixture.META_KEY_ID));
        System.out.println("key server stand-in: " + server + " (share key, meta keys 11 (type 0) and 12 (type 3), rules for "
                + KeyServerFixture.API + ")");

        E2eeApiBox.get().setE2eeSwitch(true);
        Throwable failure = KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY);
        System.out.println("init: " + (failure == null ? "success" : failure)
                + ", meta keys: " + E2eeApiBox.get().getE2eeMetaKeys().size());

        String answer = "{\"result\":{\"title\":" + KeyServerFixture.encrypt("Heat") + ",\"poster\":\"" + server + "files/poster.png\"}}";
        System.out.println("server answer: " + answer);
        JSONObject result = new JSONObject(E2eeApiBox.get().decryptStringWithApi(answer, KeyServerFixture.API)).getJSONObject("result");
        // The poster rule (metaType 2) rewrites the URL only once the proxy listens, so the
        // decrypt is repeated until the rewritten prefix appears; the loop has no upper bound.
        while (!result.getString("poster").startsWith("http://127.0.0.1:15858/")) { // the file proxy starts beside init
            Thread.sleep(50);
            result = new JSONObject(E2eeApiBox.get().decryptStringWithApi(answer, KeyServerFixture.API)).getJSONObject("result");
        }
        System.out.println("decrypted: " + result);

        String request = E2eeApiBox.get().encryptString("my request field");
        System.out.println("encryptString: " + request + " -> " + E2eeApiBox.get().decryptStringWithApi(request, KeyServerFixture.API));

        // The proxy fetches the original URL and serves the decrypted content, so the printed
        // length counts clear bytes.
        HttpURLConnection poster = (HttpURLConnection) new URL(result.getString("poster")).openConnection();
        System.out.println("poster through the proxy: status " + poster.getResponseCode()
                + ", " + poster.getInputStream().readAllBytes().length + " clear bytes");
        // Closing stops the proxy, which leaves its port free for later tests in the same run.
        E2eeApiBox.get().closeE2ee();
    }
}
