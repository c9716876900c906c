/*
 * Gives a lazily created singleton client for two account queries: meta info and key info. Each
 * query copies the shared request fields from ApiData into its own request type through a Gson
 * round trip. It then adds device info and any method-specific fields. The request goes to the
 * inherited call, together with a CryptApiCall that posts the prepared ApiCryptMessage to the
 * matching ApiServerApi endpoint. Every typed response then passes through ApiResponseFunc1, so
 * only a zero error code reaches subscribers.
 */
package com.cv.media.m.e2ee.server;

import com.cv.media.m.e2ee.ApiData;
import com.cv.media.m.e2ee.api.exception.ApiException;
import com.cv.media.m.e2ee.api.model.ApiBaseResponse;
import com.cv.media.m.e2ee.api.model.ApiCryptMessage;
import com.cv.media.m.e2ee.api.model.ApiKeyInfoRequest;
import com.cv.media.m.e2ee.api.model.ApiKeyInfoResponse;
import com.cv.media.m.e2ee.api.model.ApiMetaInfoRequest;
import com.cv.media.m.e2ee.api.model.ApiMetaInfoResponse;
import com.cv.media.m.e2ee.api.server.AbstractServerApi;
import com.cv.media.m.e2ee.api.util.SmartHacker;
import com.google.gson.Gson;

import java.util.Map;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

public class ApiServer extends AbstractServerApi<ApiServerApi> {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ApiServer instance;
    private static final String AUTH_SERVER_KEY = "user";

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building a server.
     */
    public static ApiServer getInstance() {
        if (instance == null) {
            synchronized (ApiServer.class) {
                if (instance == null) {
                    instance = new ApiServer();
                }
            }
        }
        return instance;
    }

    /**
     * Initialises the client with the "user" key name and the key bytes from SmartHacker. It then
     * points the ApiServerApi service at the server addresses held in ApiData.
     */
    public ApiServer() {
        init(AUTH_SERVER_KEY,
                SmartHacker.INSTANCE.getAuthKeyBytes());
        replaceServer(ApiData.getInstance().getServerAddrs(), ApiServerApi.class);
    }

    public Observable<ApiMetaInfoResponse> getMetaInfo() {
        ApiMetaInfoRequest request = new ApiMetaInfoRequest();

        // Serialising the shared request to JSON and parsing it back as ApiMetaInfoRequest copies
        // the fields whose names match. If this throws, the empty request made above is sent
        // instead.
        try {
            final Gson gson = new Gson();
            request = gson.fromJson(
                    gson.toJson(ApiData.getInstance().getApiDataRequest()),
                    ApiMetaInfoRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map deviceInfo = ApiData.getInstance().getDeviceInfo();
        // Device info is replaced only when ApiData has some. Otherwise the request keeps whatever
        // the copy gave it.
        if (deviceInfo != null) {
            request.setDeviceInfo(deviceInfo);
        }

        // The string names the call for the inherited call method, and the map step turns error
        // responses into exceptions.
        return call(request,
                new AbstractServerApi.CryptApiCall() {
                    @Override
                    public Observable<Response<ApiCryptMessage>> call(
                            ApiCryptMessage requestMessage) {
                        return getServer().getMetaInfo(requestMessage);
                    }
                },
                ApiMetaInfoResponse.class,
                "getMetaInfo")
                .map(new ApiResponseFunc1<>("getMetaInfo"));
    }

    public Observable<ApiKeyInfoResponse> getKeyInfo(String hashedShareKey) {
        ApiKeyInfoRequest request = new ApiKeyInfoRequest();

        try {
            final Gson gson = new Gson();
            request = gson.fromJson(
                    gson.toJson(ApiData.getInstance().getApiDataRequest()),
                    ApiKeyInfoRequest.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map deviceInfo = ApiData.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            request.setDeviceInfo(deviceInfo);
        }
        // The hashed share key is set after the copy, so the copied fields cannot overwrite it.
        request.setHashedShareKey(hashedShareKey);

        return call(request,
                new AbstractServerApi.CryptApiCall() {
                    @Override
                    public Observable<Response<ApiCryptMessage>> call(
                            ApiCryptMessage requestMessage) {
                        return getServer().getKeyInfo(requestMessage);
                    }
                },
                ApiKeyInfoResponse.class,
                "getKeyInfo")
                .map(new ApiResponseFunc1<>("getKeyInfo"));
    }

    /**
     * Returns the response unchanged when its error code is 0. Otherwise it logs caller followed
     * by the error message and throws ApiException with the code and message, which map delivers
     * to subscribers as onError.
     */
    public class ApiResponseFunc1<T extends ApiBaseResponse> implements Func1<T, T> {
        private String caller;

        public ApiResponseFunc1(String caller) {
            this.caller = caller;
        }

        /**
         * Returns this, so the label can be changed inline where the function is passed.
         */
        public Func1<T, T> setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        @Override
        public T call(T response) {
            if (response != null) {
                if (response.getErrCode() == 0) {
                    return response;
                }
                Timber.e(caller + response.getErrorMessage());
                throw new ApiException(response.getErrCode(), response.getErrMsg());
            } else {
                // A null response becomes a RuntimeException instead of being emitted.
                throw new RuntimeException("server return null");
            }
        }
    }
}
