/*
 * Exercises field-level decryption and encryption through E2eeApiBox against the shared local key
 * server. Most tests first run KeyServerFixture.init so the meta keys and per-API field rules are
 * loaded. They then check that only the fields named by the rules for KeyServerFixture.API turn
 * from the {metaKeyId, data} form back into text. All tests share process-wide singletons
 * (E2eeApiBox, E2eeBox, MetaKeyBox), so clearing the inited flag or the switch carries over until
 * the next init. The queued-decrypt test gets its callbacks from another thread, which awaitOne
 * polls for.
 */
package com.cv.media.m.e2ee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.cv.media.m.e2ee.utils.ShareKeyUtils;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptTest {

    /**
     * Target shape for the typed decrypt calls: title is named by a rule, year is not.
     */
    static class Result {
        String title;
        String year;
    }

    static class Detail {
        Result result;
    }

    /**
     * Title, both actor names and each member of extra are encrypted objects embedded as JSON
     * values rather than strings, matching the paths $.result.title, $.result.actors[*].name and
     * $.result.extra.*; year stays plain as a control.
     */
    private static String answer() throws Exception {
        return "{\"errCode\":0,\"result\":{\"title\":" + KeyServerFixture.encrypt("Heat") + ",\"year\":\"1995\","
                + "\"actors\":[{\"name\":" + KeyServerFixture.encrypt("Pacino") + "},{\"name\":" + KeyServerFixture.encrypt("De Niro") + "}],"
                + "\"extra\":{\"a\":" + KeyServerFixture.encrypt("one") + ",\"b\":" + KeyServerFixture.encrypt("two") + "}}}";
    }

    @Test
    public void fieldRulesDecryptTheNamedFields() throws Exception {
        assertNull(KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY));
        String api = KeyServerFixture.API;

        // With the API's rules each encrypted object is replaced by its text, while year passes
        // through unchanged.
        JSONObject result = new JSONObject(E2eeApiBox.get().decryptStringWithApi(answer(), api)).getJSONObject("result");
        assertEquals("Heat", result.getString("title"));
        assertEquals("1995", result.getString("year"));
        assertEquals("Pacino", result.getJSONArray("actors").getJSONObject(0).getString("name"));
        assertEquals("De Niro", result.getJSONArray("actors").getJSONObject(1).getString("name"));
        assertEquals("one", result.getJSONObject("extra").getString("a"));
        assertEquals("two", result.getJSONObject("extra").getString("b"));

        // decryptResponseWithApi parses into Detail after decrypting; decryptObjectWithResultWrap
        // is given only the inner Result, yet the $.result.title rule still applies to it.
        assertEquals("Heat", E2eeApiBox.get().decryptResponseWithApi(answer(), Detail.class, api).result.title);
        Detail detail = new Detail();
        detail.result = new Result();
        detail.result.title = KeyServerFixture.encrypt("Ronin");
        assertEquals("Ronin", E2eeApiBox.get().decryptObjectWithApi(detail, api).result.title);
        assertEquals("Ronin", E2eeApiBox.get().decryptObjectWithResultWrap(detail.result, api).title);
        // A value that is itself one encrypted object is decrypted even under an API with no
        // rules, so a bare encrypted string needs no rule.
        assertEquals("Heat", E2eeApiBox.get().decryptStringWithApi(KeyServerFixture.encrypt("Heat"), "/api/other"));
        // The list API's rule $[*].name addresses each element of a top-level array.
        String list = "[{\"name\":" + KeyServerFixture.encrypt("Heat") + "}]";
        assertEquals("Heat", new JSONArray(E2eeApiBox.get().decryptStringWithApi(list, KeyServerFixture.LIST_API))
                .getJSONObject(0).getString("name"));

        // Under an API without rules, embedded encrypted fields stay encrypted; the bodies are
        // compared as JSON trees, so formatting may differ.
        String answer = answer();
        assertEquals(JsonParser.parseString(answer), JsonParser.parseString(E2eeApiBox.get().decryptStringWithApi(answer, "/api/other")));
        // Once the inited flag is cleared, the input comes back as the same string, even for the
        // API that has rules.
        E2eeBox.getInstance().setInited(false);
        assertEquals(answer, E2eeApiBox.get().decryptStringWithApi(answer, api));
    }

    @Test
    public void encryptionUsesTheBusinessKeyAndTheRequestRules() throws Exception {
        assertNull(KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY));

        // encryptString tags its output with the business-type-0 meta key id, and the result
        // round-trips through decryption.
        String encrypted = E2eeApiBox.get().encryptString("secret");
        assertEquals(KeyServerFixture.META_KEY_ID, new JSONObject(encrypted).getLong("metaKeyId"));
        assertEquals("secret", E2eeApiBox.get().decryptStringWithApi(encrypted, KeyServerFixture.API));

        // Only $.title is named by the request rule, so year stays plain; title holds the
        // encrypted object text wrapped in a pair of quote characters, which substring(1, length -
        // 1) strips before decrypting.
        Map<?, ?> request = E2eeApiBox.get().encryptRequestWithApi("{\"title\":\"Heat\",\"year\":\"1995\"}", Map.class, KeyServerFixture.API);
        assertEquals("1995", request.get("year"));
        String title = (String) request.get("title");
        assertTrue(title.startsWith("\"{\"metaKeyId\":" + KeyServerFixture.META_KEY_ID));
        assertEquals("Heat", E2eeApiBox.get().decryptStringWithApi(title.substring(1, title.length() - 1), KeyServerFixture.API));
    }

    @Test
    public void queuedDecryptsWaitForInitOrClose() throws Exception {
        String encrypted = KeyServerFixture.encrypt("Heat");
        List<String> answers = new CopyOnWriteArrayList<>();
        // With the switch off, the queued decrypt answers at once with the input unchanged.
        E2eeApiBox.get().setE2eeSwitch(false);
        E2eeApiBox.get().decryptStringBeforeInit(encrypted, KeyServerFixture.API, answers::add);
        assertEquals(Collections.singletonList(encrypted), answers);

        answers.clear();
        // With E2ee open but not yet inited here, the callback is held back (answers stays empty)
        // until init completes, then gets the clear text.
        E2eeApiBox.get().openE2ee();
        E2eeApiBox.get().decryptStringBeforeInit(encrypted, KeyServerFixture.API, answers::add);
        assertTrue(answers.isEmpty());
        assertNull(KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY));
        awaitOne(answers);
        assertEquals("Heat", answers.get(0));

        answers.clear();
        // With the inited flag cleared, closing E2ee releases the held callback with the encrypted
        // input unchanged.
        E2eeBox.getInstance().setInited(false);
        E2eeApiBox.get().decryptStringBeforeInit(encrypted, KeyServerFixture.API, answers::add);
        assertTrue(answers.isEmpty());
        E2eeApiBox.get().closeE2ee();
        awaitOne(answers);
        assertEquals(encrypted, answers.get(0));
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, for a callback from another thread, then
     * requires exactly one answer.
     */
    private static void awaitOne(List<String> answers) throws InterruptedException {
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, answers.size());
    }

    @Test
    public void keysComeFromTheKeyServerAndTheDevice() throws Exception {
        assertNull(KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY));
        // The streaming key is the meta key of business type 3; business type 7 has no key, so the
        // lookup gives null.
        assertArrayEquals(KeyServerFixture.STREAM_KEY, E2eeApiBox.get().getStreamingKey());
        assertEquals(KeyServerFixture.META_KEY_ID, E2eeApiBox.get().getMetaKeyByBusinessType(0).getMetaKeyId());
        assertNull(E2eeApiBox.get().getMetaKeyByBusinessType(7));

        // getShareKey reads the value stored in system settings under
        // ShareKeyUtils.SHARE_KEY_NAME, but gives an empty string once the switch is off.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                ShareKeyUtils.SHARE_KEY_NAME, KeyServerFixture.SHARE_KEY);
        assertEquals(KeyServerFixture.SHARE_KEY, E2eeApiBox.get().getShareKey(RuntimeEnvironment.getApplication()));
        E2eeApiBox.get().setE2eeSwitch(false);
        assertEquals("", E2eeApiBox.get().getShareKey(RuntimeEnvironment.getApplication()));
    }
}
