package com.cv.media.m.e2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cv.media.m.e2ee.api.exception.BusinessException;
import com.cv.media.m.e2ee.api.model.ApiKeyInfoRequest;
import com.cv.media.m.e2ee.api.model.ApiKeyInfoResponse;
import com.cv.media.m.e2ee.api.server.AbstractServerApi;
import com.cv.media.m.e2ee.server.ApiServerApi;
import com.cv.media.m.e2ee.tool.SHATool;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private static class KeyApi extends AbstractServerApi<ApiServerApi> {
        KeyApi(String... servers) {
            init("user", new byte[0]);
            replaceServer(Arrays.asList(servers), ApiServerApi.class);
        }

        ApiKeyInfoResponse keyInfo(String signature) {
            ApiKeyInfoRequest request = new ApiKeyInfoRequest();
            request.setProt("ACM21");
            request.setHashedShareKey(SHATool.getSHA256StrJava(KeyServerFixture.SHARE_KEY));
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
        KeyApi api = new KeyApi("http://127.0.0.1:" + closedPort + "/", KeyServerFixture.url());
        try {
            api.keyInfo(null);
            fail("the closed port answered");
        } catch (RuntimeException expected) {
            assertEquals(1, api.getCurServerIndex());
        }
        assertEquals(2, api.keyInfo(null).getResult().getEncMetaKeys().size());
    }

    @Test
    public void anErrorBodyBecomesABusinessException() throws Exception {
        KeyApi api = new KeyApi(KeyServerFixture.url());
        try {
            api.keyInfo("forged");
            fail("a forged signature was taken");
        } catch (BusinessException e) {
            // Gson reads the numeric status as a double
            assertEquals("403.0-Forbidden-bad signature", e.getMessage());
        }
    }
}
