/*
 * Rewrites outgoing requests as an OkHttp interceptor. When ApiData reports isIjmDisable() as true
 * and the URL matches none of four excluded paths, the request is rebuilt as a POST whose JSON
 * body is the payload of the ApiCryptMessage passed as the Retrofit method's first argument.
 * Otherwise the request goes on unchanged.
 */
package com.cv.media.m.e2ee.api.interceptor;

import com.cv.media.m.e2ee.ApiData;
import com.cv.media.m.e2ee.api.model.ApiCryptMessage;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Invocation;

/**
 * E2ee关闭时，将请求体替换为ApiCryptMessage中的原始payload，
 * 部分接口除外。
 */
public class HttpsRequestInterceptor implements Interceptor {
    private static final String TAG = HttpsRequestInterceptor.class.getSimpleName();

    // manifest/property 接口不做处理
    private static final String manifestProperty = "/api/account/manifest/property";
    // 业务反馈 上报接口 不做处理
    private static final String feedbackReport = "/feedback/api/feedback/v1";
    private static final String feedbackListCfg = "/feedback/api/feedback/listcfg/v2";

    private static final String EPG = "/api/programs/commercial/epg/query/v1";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // 初始请求
        Request oldRequest = chain.request();
        // 构建请求
        Request newRequest = oldRequest;

        // Matching uses contains on the full URL string, so each path may appear anywhere,
        // including before a query string.
        boolean hasManifestProperty = oldRequest.url().toString().contains(manifestProperty);
        boolean hasEpg = oldRequest.url().toString().contains(EPG);
        boolean hasFeedbackListCfg = oldRequest.url().toString().contains(feedbackListCfg);
        boolean hasFeedbackReport = oldRequest.url().toString().contains(feedbackReport);

        // 如果忽略E2ee,一律不加密
        if (ApiData.getInstance().isIjmDisable() == false
                || hasManifestProperty
                || hasEpg
                || hasFeedbackListCfg
                || hasFeedbackReport) {
            // 这里http url请求正常处理
        } else {
            // newBuilder keeps the URL and headers; post then replaces both the method and the
            // body.
            Request.Builder builder = oldRequest.newBuilder();

            Invocation invocation = oldRequest.tag(Invocation.class);
            // Requires Retrofit's Invocation tag and an ApiCryptMessage as the first argument; any
            // other argument type throws ClassCastException.
            ApiCryptMessage message = (ApiCryptMessage) invocation.arguments().get(0);
            newRequest = builder.post(
                    RequestBody.create(MediaType.parse("application/json"), message.getPayload()))
                    .build();
        }
        return chain.proceed(newRequest);
    }
}
