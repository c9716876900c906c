/*
 * Normalises successful JSON responses into ApiCryptMessage form. A body that already holds
 * non-null payload, prot and signature passes through as is, while any other text is wrapped as
 * the payload of a new ApiCryptMessage and serialised with Gson.
 */
package com.cv.media.m.e2ee.api.interceptor;

import com.cv.media.m.e2ee.api.model.ApiCryptMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpsResponseInterceptor implements Interceptor {

    private static final String TAG = HttpsResponseInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Failed or non-2xx responses are returned untouched.
        if (response != null && response.isSuccessful()) {
            MediaType contentType = response.body().contentType();

            if (contentType == null) {
                return response;
            }
            // Only a type equal to plain application/json is rewritten; others, including ones
            // with a charset parameter, pass through.
            if (contentType.equals(MediaType.parse("application/json"))) {
                // string() consumes the body, so the response must be rebuilt with a new body
                // below even when the text is unchanged.
                String oldJson = response.body().string();
                String newJson = oldJson;
                int flag = 1;//直接返回加解密的标识
                // 解析json
                Gson gson = new Gson();
                Map map = null;
                try {
                    // Invalid JSON or a top-level array throws here and leaves map null, which
                    // then counts as not encrypted.
                    map = gson.fromJson(oldJson, Map.class);
                }  catch (Exception e) {
                    flag = 1;
                }
                // All three keys must be present and non-null; for example {"code":0} lacks them
                // and is wrapped.
                if (map != null
                        && map.get("payload") != null
                        && map.get("prot") != null
                        && map.get("signature") != null) {
                    flag = 0;
                } else {
                    flag = 1;
                }
                if (flag != 0) { // 不是加密格式时，包装成ApiCryptMessage返回
                    ApiCryptMessage message = new ApiCryptMessage();
                    message.setPayload(newJson);
                    newJson = new Gson().toJson(message);
                }
                //返回新响应
                ResponseBody body = ResponseBody.create(contentType, newJson);
                response = response.newBuilder().body(body).build();
            }
        }
        return response;
    }
}
