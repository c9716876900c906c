/*
 * Tests E2ee init against the local key server. A successful init loads both meta keys and the
 * field rules. Each init overload reloads the keys: server URL with RequestParams, with its
 * parameter map, or with a JSON parameter string. Failures reach InitListener.onInitFail and also
 * show as a toast. Init with the IjmDisable parameter set still loads the keys. Every init goes
 * through KeyServerFixture.await, which blocks until the listener answers.
 */
package com.cv.media.m.e2ee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cv.media.m.e2ee.api.exception.ApiException;
import com.cv.media.m.e2ee.api.exception.E2eeFeatureClosedException;
import com.cv.media.m.e2ee.api.exception.ParamsHasNullExceptipn;
import com.cv.media.m.e2ee.encFieldInfo.ApiEncFieldInfoBox;
import com.cv.media.m.e2ee.metakey.MetaKeyBox;
import com.cv.media.m.e2ee.metakey.model.MetaKey;
import com.cv.media.m.e2ee.params.RequestParams;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initFetchesMetaKeysAndRulesFromTheKeyServer() throws Exception {
        assertNull(KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY));

        assertTrue(E2eeBox.getInstance().isInited());
        List<MetaKey> keys = E2eeApiBox.get().getE2eeMetaKeys();
        // Keys keep the server's order: id 11 with type 0, then id 12 with type 3; the streaming
        // key is looked up by its id.
        assertEquals(2, keys.size());
        assertEquals(KeyServerFixture.META_KEY_ID, keys.get(0).getMetaKeyId());
        assertEquals(0, keys.get(0).getBusinessType());
        assertArrayEquals(KeyServerFixture.META_KEY, keys.get(0).getMetaKey());
        assertEquals(3, keys.get(1).getBusinessType());
        assertArrayEquals(KeyServerFixture.STREAM_KEY, MetaKeyBox.getInstance().getMetaKeyByKeyID((int) KeyServerFixture.STREAM_KEY_ID));
        // RULES holds two entries for API (metaType 0 and metaType 2), hence two entries here.
        assertEquals(2, ApiEncFieldInfoBox.getInstance().getCleanEncFieldInfoListByApi(KeyServerFixture.API).size());
    }

    @Test
    public void theOtherInitOverloadsReachTheSameEnd() throws Exception {
        // The first init makes sure the server and share key are in place; api is the server root
        // URL as a single string.
        assertNull(KeyServerFixture.init(KeyServerFixture.params(), KeyServerFixture.SHARE_KEY));
        String api = KeyServerFixture.url();
        RequestParams params = KeyServerFixture.params();

        // Clearing the keys before each overload shows that this overload fetched them again.
        MetaKeyBox.getInstance().setMetaKeys(null);
        assertNull(KeyServerFixture.await(listener -> E2eeApiBox.get().init(RuntimeEnvironment.getApplication(),
                api, params, KeyServerFixture.SHARE_KEY, listener)));
        assertEquals(2, MetaKeyBox.getInstance().getMetaKeys().size());

        MetaKeyBox.getInstance().setMetaKeys(null);
        assertNull(KeyServerFixture.await(listener -> E2eeApiBox.get().init(RuntimeEnvironment.getApplication(),
                api, params.getParameters(), KeyServerFixture.SHARE_KEY, listener)));
        assertEquals(2, MetaKeyBox.getInstance().getMetaKeys().size());

        MetaKeyBox.getInstance().setMetaKeys(null);
        assertNull(KeyServerFixture.await(listener -> E2eeApiBox.get().init(RuntimeEnvironment.getApplication(),
                api, "{\"token\":\"token-1\",\"prot\":\"ACM21\"}", KeyServerFixture.SHARE_KEY, listener)));
        assertEquals(2, MetaKeyBox.getInstance().getMetaKeys().size());
    }

    @Test
    public void initFailuresReachTheListener() throws Exception {
        // The failure is E2eeFeatureClosedException rather than a connection error, so the switch
        // is checked before the unreachable address on port 1 matters.
        E2eeApiBox.get().setE2eeSwitch(false);
        assertTrue(KeyServerFixture.await(listener -> E2eeApiBox.get().init(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:1/", KeyServerFixture.params(), KeyServerFixture.SHARE_KEY, listener)) instanceof E2eeFeatureClosedException);

        E2eeApiBox.get().setE2eeSwitch(true);
        // An empty server URL or null params is rejected with ParamsHasNullExceptipn, sent to the
        // listener rather than thrown.
        assertTrue(KeyServerFixture.await(listener -> E2eeApiBox.get().init(RuntimeEnvironment.getApplication(),
                "", KeyServerFixture.params(), KeyServerFixture.SHARE_KEY, listener)) instanceof ParamsHasNullExceptipn);
        assertTrue(KeyServerFixture.await(listener -> E2eeApiBox.get().init(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:1/", (RequestParams) null, KeyServerFixture.SHARE_KEY, listener)) instanceof ParamsHasNullExceptipn);

        // A share key the server doesn't know yields an ApiException carrying the server's
        // message.
        Throwable unknownKey = KeyServerFixture.init(KeyServerFixture.params(), "dW5rbm93bi1zaGFyZS1rZXk=");
        assertTrue(unknownKey instanceof ApiException);
        assertEquals("unknown share key", unknownKey.getMessage());
        // The toast is posted to the main looper, which must be idled before its text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unknown share key", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plainModeSendsAndReadsBareJson() throws Exception {
        // Init runs with the IjmDisable parameter set; the finally resets the process-wide ApiData
        // flag so later tests run with it off.
        try {
            MetaKeyBox.getInstance().setMetaKeys(null);
            assertNull(KeyServerFixture.init(KeyServerFixture.params().setIjmDisableParameter(true), KeyServerFixture.SHARE_KEY));
            assertArrayEquals(KeyServerFixture.META_KEY, MetaKeyBox.getInstance().getMetaKeyByKeyID((int) KeyServerFixture.META_KEY_ID));
        } finally {
            ApiData.getInstance().setIjmDisable(false);
        }
    }
}
