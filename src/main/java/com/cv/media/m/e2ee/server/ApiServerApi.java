/*
 * Retrofit interface with two POST endpoints used by ApiServer. Each sends an ApiCryptMessage body
 * and emits the full Response wrapping an ApiCryptMessage reply.
 */
package com.cv.media.m.e2ee.server;

import com.cv.media.m.e2ee.api.model.ApiCryptMessage;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiServerApi {

    @POST("/api/v5/account/meta/info/query")
    Observable<Response<ApiCryptMessage>> getMetaInfo(@Body ApiCryptMessage message);

    @POST("/api/v5/account/key/info/query")
    Observable<Response<ApiCryptMessage>> getKeyInfo(@Body ApiCryptMessage message);

}
