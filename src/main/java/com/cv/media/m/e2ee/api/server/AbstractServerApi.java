/*
 * Base class for an encrypted client API that keeps a list of server base URLs, with one Retrofit
 * proxy per URL, and fails over between them. replaceServer resolves each URL through Rdns, builds
 * the proxies, and swaps the list, the map and the index in one synchronized step. getServer
 * returns the proxy at the current index. call enriches and encrypts a request with the key and
 * type from init, then sends it through a caller-supplied transport. It moves to the next server
 * on a transport error, and it decrypts the reply or turns an error body into an exception,
 * notifying an ApiCallListener at each stage.
 */
package com.cv.media.m.e2ee.api.server;

import android.os.Build;
import android.util.Log;

import com.cv.media.m.e2ee.api.exception.BusinessException;
import com.cv.media.m.e2ee.api.exception.InvalidTokenCorrectException;
import com.cv.media.m.e2ee.api.model.ApiBaseRequest;
import com.cv.media.m.e2ee.api.model.ApiBaseResponse;
import com.cv.media.m.e2ee.api.model.ApiCryptMessage;
import com.cv.media.m.e2ee.api.model.EncryptedDataObject;
import com.cv.media.m.e2ee.api.util.CryptMessageUtils;
import com.cv.media.m.e2ee.api.util.OkHttpUtil;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ew.rdns.lib.Rdns;

import okhttp3.Headers;
import okhttp3.OkHttpClient;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.math.NumberUtils;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import timber.log.Timber;

public abstract class AbstractServerApi<T> {

    /**
     * Base URLs in failover order. replaceServer swaps this list and serverApiInterfaces together,
     * so every entry has a proxy in the map.
     */
    private List<String> servers = new ArrayList<>();
    private Map<String, T> serverApiInterfaces = new HashMap<>();
    /**
     * Position in servers of the endpoint in use. switchServer advances it round-robin, and
     * resetServerIndex sets it back.
     */
    private int curServerIndex = 0;

    /**
     * type is stamped on every outgoing message and key is passed to every encryption and
     * decryption, so init must run before call.
     */
    private String type;
    private byte[] key;


    /**
     * call invokes these in order: onBuildCryptMessage once the request is encrypted, then
     * onCallApiError and onSwitchServer if the transport fails, or onCallApiResponse and
     * onParseResponse when a response arrives.
     */
    public interface ApiCallListener {
        void onBuildCryptMessage();

        void onCallApiError(Throwable throwable);

        void onSwitchServer(int curServerIndex, String server);

        void onCallApiResponse();

        void onParseResponse();
    }

    public void init(String type, byte[] key) {
        this.type = type;
        this.key = key;
    }

    /**
     * 获取API类实例
     */
    private synchronized boolean addServer(Map<String, T> serverApiInterfaces, String server, Class<T> clz) {
        // Returns false for a URL already in the target map, which drops duplicates from a
        // replacement list. It also returns false for any URL Retrofit refuses, such as a base URL
        // not ending in a slash.
        if (serverApiInterfaces.containsKey(server)) {
            return false;
        }
        try {
            OkHttpClient okHttpClient = OkHttpUtil.getInstance().getOkHttpClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(server)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            serverApiInterfaces.put(server, retrofit.create(clz));
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    public synchronized void replaceServer(List<String> servers, Class<T> clz) {
        if (servers == null || servers.isEmpty()) {
            Timber.e("onUpdate servers is empty");
            return;
        }
        ArrayList<String> newServerList = new ArrayList<>();
        for (String server : servers) {
            String rplUrl = null;
            try {
                // A lookup failure is ignored, and the original URL is kept.
                rplUrl = Rdns.getInstance().lookupRpl(server);
            } catch (Throwable throwable) {
                // ignore
            }
            if (rplUrl != null && !rplUrl.isEmpty()) {
                Log.w("rdns", String.format("found rpl record: [%s] to [%s]", server, rplUrl));
                newServerList.add(rplUrl);
            } else {
                newServerList.add(server);
            }
        }
        // The same URLs in the same order count as unchanged.
        if (this.servers.equals(newServerList)) {
            Timber.i("--ns servers to replace is the same as current servers");
            return;
        }
        // create new api map
        List<String> newServers = new ArrayList<>();
        Map<String, T> newServerApiInterfaces = new HashMap<>();
        for (String server : newServerList) {
            // Only URLs that produced a proxy are kept, so newServers may be shorter than
            // newServerList.
            if (addServer(newServerApiInterfaces, server, clz)) {
                newServers.add(server);
            }
        }
        // If no proxy could be built, the current servers stay in place rather than leaving the
        // API with no endpoint.
        if (newServers.isEmpty()) {
            Timber.e("onUpdate no server could be built");
            return;
        }
        // replace with new
        this.servers = newServers;
        this.serverApiInterfaces = newServerApiInterfaces;
        // The new list may be shorter than the old one, so the index returns to 0 to stay in
        // range.
        resetServerIndex(false);
        Timber.i("--ns replaceServer[%s] completed, Old:%d, New:%d", type, this.servers.size(), newServers.size());
    }

    public int getCurServerIndex() {
        return curServerIndex;
    }

    private synchronized void switchServer() {
        if (servers.isEmpty()) {
            return;
        }
        // Wraps to 0 past the last entry: with three servers, index 2 moves to 0.
        int index = curServerIndex + 1;
        if (index >= servers.size()) {
            index = 0;
        }
        curServerIndex = index;
        Timber.i("%s API server switched to index[%s]", type, index);
    }

    /**
     * Requires an earlier successful replaceServer. With an empty list, servers.get throws
     * IndexOutOfBoundsException.
     */
    public T getServer() {
        String server = servers.get(curServerIndex);
        return serverApiInterfaces.get(server);
    }

    public void resetServerIndex(boolean shuffle) {
        if (!shuffle) {
            curServerIndex = 0;
        } else {
            // RandomUtils.nextInt excludes its upper bound, so with 4 servers this picks 0 to 3.
            // After replaceServer the map size equals the list size.
            curServerIndex = RandomUtils.nextInt(0, serverApiInterfaces.size());
        }
    }

    public void enrichRequest(ApiBaseRequest request) {
        request.setBrand(Build.BRAND);
        request.setModel(Build.MODEL);

        // A fresh random UUID is set on each call, so every request carries a distinct id.
        request.setRequestId(UUID.randomUUID().toString());
    }

    public interface CryptApiCall {
        Observable<Response<ApiCryptMessage>> call(ApiCryptMessage request);
    }

    public interface ApiCall<Rq extends ApiBaseRequest, Rs extends ApiBaseResponse> {
        Rq getRequest();

        void fillRequest();

        Observable<Response<ApiCryptMessage>> call(ApiCryptMessage encryptMessage);

        Class<? extends ApiBaseResponse> getResponseClass();

        String logTag();
    }

    /**
     * Wraps the pieces of one request into an ApiCall. fillRequest does nothing when no fill
     * action is given.
     */
    public <Rq extends ApiBaseRequest, Rs extends ApiBaseResponse> ApiCall createApiCall(Rq request, Action1<Rq> fillRequest, CryptApiCall apiCall, Class<Rs> responseClz, String logTag) {
        return new ApiCall<Rq, Rs>() {
            @Override
            public Rq getRequest() {
                return request;
            }

            @Override
            public void fillRequest() {
                if (fillRequest != null) {
                    fillRequest.call(request);
                }
            }

            @Override
            public Observable<Response<ApiCryptMessage>> call(ApiCryptMessage encryptMessage) {
                return apiCall.call(encryptMessage);
            }

            @Override
            public Class<Rs> getResponseClass() {
                return responseClz;
            }

            @Override
            public String logTag() {
                return logTag;
            }
        };
    }

    public <Rq extends ApiBaseRequest, Rs extends ApiBaseResponse> Observable<Rs> call(Rq request, CryptApiCall apiCall, Class<Rs> responseClz, String logTag) {
        return call(request, apiCall, responseClz, logTag, emptyApiCallListener);
    }

    public <Rq extends ApiBaseRequest, Rs extends ApiBaseResponse> Observable<Rs> call(Rq request, CryptApiCall apiCall, Class<Rs> responseClz, String logTag, ApiCallListener apiCallListener) {
        // No fill action is passed here, so the request carries only the caller's fields plus
        // those set by enrichRequest.
        ApiCall<Rq, Rs> apiCallExt = createApiCall(request, null, apiCall, responseClz, logTag);
        enrichRequest(request);
        apiCallExt.fillRequest();
        ApiCryptMessage reqMsg;
        try {
            // Encryption runs once, eagerly, before any subscription. A failure returns an error
            // Observable instead of throwing.
            reqMsg = CryptMessageUtils.buildCryptMessage(request, key, logTag);
        } catch (Exception ex) {
            Timber.e(ex, "buildCryptMessage error");
            return Observable.error(new RuntimeException("build request error!", ex));
        }
        reqMsg.setType(type);

        apiCallListener.onBuildCryptMessage();
        // concatMap defers the transport call until subscription. Each subscription, including one
        // from a retry the caller adds, sends the same encrypted message again.
        return Observable.just(1)
                .concatMap(new Func1<Integer, Observable<? extends Response<ApiCryptMessage>>>() {
                    @Override
                    public Observable<? extends Response<ApiCryptMessage>> call(Integer number) {
                        return apiCallExt.call(reqMsg);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // doOnError sits before map, so only transport errors reach it. Parse and
                        // business errors thrown in map do not switch the server.
                        apiCallListener.onCallApiError(throwable);
                        // switch server
                        switchServer();
                        // Reports the index and URL that are current after the switch.
                        apiCallListener.onSwitchServer(curServerIndex, servers.get(curServerIndex));
                    }
                })
                .map(new Func1<Response<ApiCryptMessage>, Rs>() {
                    @Override
                    public Rs call(Response<ApiCryptMessage> response) {
                        Headers headers = response.headers();
                        apiCallListener.onCallApiResponse();
                        try {
                            Rs rs;
                            // isSuccessful covers codes 200 to 299, and only then is the body
                            // decrypted into the caller's response class.
                            if (response.isSuccessful()) {
                                try {
                                    rs = (Rs) CryptMessageUtils.parseRequest(response.body(), apiCallExt.getResponseClass(), key, logTag);
                                    try {
                                        // NumberUtils.toLong returns the default 0 for a missing
                                        // or non-numeric header. Only positive values are copied,
                                        // so absent headers leave the response fields untouched.
                                        long serverTimeMS = NumberUtils.toLong(headers.get("ServerTimeMS"), 0);
                                        long responseTimeTs = NumberUtils.toLong(headers.get("ClientTimeMS"), 0);
                                        if (serverTimeMS > 0) {
                                            rs.setServerTimeMS(serverTimeMS);
                                        }
                                        if (responseTimeTs > 0) {
                                            rs.setResponseTimeTs(responseTimeTs);
                                        }
                                    } catch (Exception ex) {
                                        // Header problems are only logged, and the decrypted
                                        // response is still returned.
                                        Timber.e(ex, "parse server time in header error");
                                    }
                                } catch (Exception ex) {
                                    Timber.e(ex, "parse response error");
                                    // A decryption or mapping failure becomes a RuntimeException,
                                    // which skips doOnError and keeps the current server.
                                    throw new RuntimeException("parse server response error", ex);
                                }
                            } else {
                                // Thrown for a missing body or a JSON null, so control falls to
                                // the status-code branch in the catch below.
                                Exception stdException = new Exception("");
                                StringBuilder errorMessageBuilder = new StringBuilder();
                                try {
                                    if (response.errorBody() == null) {
                                        throw stdException;
                                    }
                                    String errorContent = response.errorBody().string();
                                    Gson gson = new Gson();
                                    Map resultMap = gson.fromJson(errorContent, Map.class);
                                    if (resultMap == null) {
                                        throw stdException;
                                    }
                                    Object statusObj = resultMap.get("status");
                                    Object errorStatusObj = resultMap.get("error");
                                    Object errorMessageObj = resultMap.get("message");
                                    Object payloadObj = resultMap.get("payload");
                                    // Joins the parts with hyphens. Gson reads JSON numbers in a
                                    // raw Map as Double, so status 500, error Internal and message
                                    // boom give 500.0-Internal-boom.
                                    if (statusObj != null) {
                                        errorMessageBuilder.append(statusObj).append("-");
                                    }
                                    if (errorStatusObj != null) {
                                        errorMessageBuilder.append(errorStatusObj).append("-");
                                    }
                                    if (errorMessageObj != null) {
                                        errorMessageBuilder.append(errorMessageObj);
                                    } else if (payloadObj != null) {
                                        // Without a message, a payload means the error body is
                                        // itself an encrypted message, so it is decrypted to read
                                        // its error message. If that fails, the raw payload text
                                        // is used instead.
                                        try {
                                            ApiCryptMessage encMsg = gson.fromJson(errorContent, ApiCryptMessage.class);
                                            ApiBaseResponse baseResponse = CryptMessageUtils.parseRequest(encMsg, apiCallExt.getResponseClass(), key, logTag);
                                            errorMessageObj = baseResponse.getErrorMessage();
                                            errorMessageBuilder.append(errorMessageObj);
                                        } catch (Exception ex) {
                                            errorMessageBuilder.append(payloadObj);
                                        }
                                    }
                                    if (errorMessageObj != null && errorMessageObj instanceof String
                                            && ((String) errorMessageObj).contains("Invalid Token")) {
                                        // token errors are reported as a BusinessException as well
                                    }
                                    // Every error body that parses as a JSON object ends here,
                                    // even one that yields an empty message.
                                    throw new BusinessException(errorMessageBuilder.toString());
                                } catch (Exception ex) {
                                    // BusinessException and InvalidTokenCorrectException pass
                                    // through unchanged, and a ConnectException is rewrapped as a
                                    // BusinessException. Anything else, including a body that is
                                    // not valid JSON, is reported by status code.
                                    if (ex instanceof InvalidTokenCorrectException) {
                                        throw (InvalidTokenCorrectException) ex;
                                    } else if (ex instanceof BusinessException) {
                                        throw (BusinessException) ex;
                                    } else if (ex instanceof ConnectException) {
                                        throw new BusinessException(ex.getMessage());
                                    } else {
                                        // Codes of 400 and up become a BusinessException such as
                                        // 404:Not Found. Other non-success codes, such as 3xx,
                                        // become a plain RuntimeException.
                                        if (response.code() >= 400) {
                                            Timber.e(ex, "%s error: %s, %s", apiCallExt.logTag(), response.code(), response.message());
                                            throw new BusinessException(response.code() + ":" + response.message());
                                        } else {
                                            Timber.e(ex, "%s error: %s, %s", apiCallExt.logTag(), response.code(), response.message());
                                            throw new RuntimeException(response.code() + response.message());
                                        }
                                    }
                                }
                            }
                            return rs;
                        } finally {
                            // Runs whether parsing returned or threw, so the listener always sees
                            // the end of response handling.
                            apiCallListener.onParseResponse();
                        }
                    }
                });
    }

    /**
     * No-op listener used by the four-argument call, so callers that pass no listener avoid null
     * checks.
     */
    private ApiCallListener emptyApiCallListener = new ApiCallListener() {
        @Override
        public void onBuildCryptMessage() {

        }

        @Override
        public void onCallApiError(Throwable throwable) {

        }

        @Override
        public void onSwitchServer(int curServerIndex, String server) {

        }

        @Override
        public void onCallApiResponse() {

        }

        @Override
        public void onParseResponse() {

        }
    };

    public String parseEncryptedData(EncryptedDataObject encryptedDataObject) {
        // Delegates without using the key or type set by init.
        return CryptMessageUtils.parseEncryptedData(encryptedDataObject);
    }

}
