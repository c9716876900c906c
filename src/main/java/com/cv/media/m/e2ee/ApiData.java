/*
 * Keeps one process-wide set of request parameters, reached through getInstance: a server address
 * list, an ApiDataRequest holding per-request fields, and extra values kept outside that request
 * (DNS servers, device info, CPU serial, a flag and the aai and aak strings). Either setData
 * overload replaces the addresses and rebuilds the request, from JSON text or from a map that may
 * also carry OtherKey entries. The chainable setters then change single fields, writing into the
 * current request only when it is non-null and returning the singleton. getApiDataRequest hands
 * the request to callers and never returns null.
 */
package com.cv.media.m.e2ee;

import com.cv.media.m.e2ee.api.model.ApiBaseRequest;
import com.cv.media.m.e2ee.api.model.ApiDataRequest;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class ApiData {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ApiData mInstance;
    private List<String> serverAddrs;
    private ApiDataRequest apiDataRequest;
    private String dnsServers;
    private Map<String, String> deviceInfo;
    /**
     * Stays false until setData's map or setIjmDisable sets it.
     */
    private boolean ijmDisable;

    /**
     * This default is kept until a non-null aai entry in setData's map or setAai replaces it; aak
     * below works the same way.
     */
    private String aai = "ETZ+3RyzsShCYqtdlaSdUkA7yH8po1VeyRpL4pbnnNP/LPH7olpiKPYY7ipFJT0JRAw=";
    private String aak = "MkeMmLg2fqx6GZp71nKp3GhCZpSB01ehsQeAH6G6qjBh0zA19TLEQ4W+WAkOyhwcRKI=";
    /**
     * Empty rather than null, so getCpuSerial returns a string before any setter runs; a cpuserial
     * map entry or setCpuSerial overwrites it.
     */
    private String cpuSerial = "";

    /**
     * Public, so instances besides the singleton can exist; each starts with an empty request
     * rather than null.
     */
    public ApiData() {
        this.apiDataRequest = new ApiDataRequest();
    }


    public static ApiData getInstance() {
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (ApiData.class) {
                if (mInstance == null) {
                    mInstance = new ApiData();
                }
            }

        }
        return mInstance;
    }

    /**
     * Replaces the server list and parses requestJson into a new request; the extra fields are
     * left as they are.
     */
    public void setData(List<String> serverAddrs, String requestJson) {
        this.serverAddrs = serverAddrs;

        try {
            // Gson returns null for null or empty input, which leaves the request null, so field
            // setters do nothing until setData runs again. On a parse failure the old request is
            // kept while the addresses above are already replaced.
            this.apiDataRequest = new Gson().fromJson(requestJson, ApiDataRequest.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Map variant: the whole map feeds the request, and OtherKey entries with non-null values
     * overwrite the extra fields. Absent or null entries keep earlier values, and a null map
     * changes only the server list.
     */
    public void setData(List<String> serverAddrs, Map<String, Object> additional) {
        this.serverAddrs = serverAddrs;

        if (additional != null) {
            try {
                Gson gson = new Gson();
                // Round trip through JSON so map entries become request fields by name; if this
                // throws, none of the extra fields below are read.
                this.apiDataRequest = gson.fromJson(gson.toJson(additional), ApiDataRequest.class);
                // containsKey plus the null check means a key mapped to null keeps the current
                // value.
                if (additional.containsKey(OtherKey.AAI) && additional.get(OtherKey.AAI) != null) {
                    this.aai = additional.get(OtherKey.AAI).toString();
                }
                if (additional.containsKey(OtherKey.AAK) && additional.get(OtherKey.AAK) != null) {
                    this.aak = additional.get(OtherKey.AAK).toString();
                }
                if (additional.containsKey(OtherKey.DNS_EXTENDED_SERVER) && additional.get(OtherKey.DNS_EXTENDED_SERVER) != null) {
                    this.dnsServers = additional.get(OtherKey.DNS_EXTENDED_SERVER).toString();
                }

                if (additional.containsKey(OtherKey.CPUSERIAL) && additional.get(OtherKey.CPUSERIAL) != null) {
                    this.cpuSerial = additional.get(OtherKey.CPUSERIAL).toString();
                }

                if (additional.containsKey(OtherKey.DEVICE_INFO) && additional.get(OtherKey.DEVICE_INFO) != null) {
                    // Only checks that the value is a Map; its keys and values are not checked
                    // here, so wrong element types surface later where they are read.
                    this.deviceInfo = (Map<String, String>) additional.get(OtherKey.DEVICE_INFO);
                }

                if (additional.containsKey(OtherKey.IJMDISABLE) && additional.get(OtherKey.IJMDISABLE) != null) {
                    // A value that is not a Boolean, such as the string "true", throws
                    // ClassCastException, which the catch prints; entries handled above stay
                    // applied because this step runs last.
                    this.ijmDisable = (Boolean) additional.get(OtherKey.IJMDISABLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Returns the stored list itself, which is null until a list is set.
     */
    public List<String> getServerAddrs() {
        return serverAddrs;
    }

    /**
     * Like every setter here, returns the static singleton rather than this, so chaining on an
     * instance made with the constructor continues on the singleton, or on null if getInstance has
     * never run.
     */
    public ApiData setServerAddr(List<String> serverAddr) {
        this.serverAddrs = serverAddr;
        return mInstance;
    }

    /**
     * Request field setters, this one included, do nothing while the request is null, which
     * happens after setData parses null or empty JSON.
     */
    public ApiData setToken(String token) {
        if (this.apiDataRequest != null)
            this.apiDataRequest.setToken(token);
        return mInstance;
    }

    public ApiData setProt(String prot) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setProt(prot);
        return mInstance;
    }

    public ApiData setBaseVersionCode(long baseVersionCode) {
        if (this.apiDataRequest != null)
            this.apiDataRequest.setBaseVersionCode(baseVersionCode);
        return mInstance;
    }

    public String getCpuSerial() {
        return this.cpuSerial;
    }

    public ApiData setCpuSerial(String cpuSerial) {
        this.cpuSerial = cpuSerial;
        return mInstance;
    }

    public ApiData setMac(String mac) {
        if (this.apiDataRequest != null)
            this.apiDataRequest.setMac(mac);
        return mInstance;
    }

    public ApiData setAppId(String appId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setAppId(appId);
        return mInstance;
    }


    public ApiData setVnoId(String vnoId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setVnoId(vnoId);
        return mInstance;
    }


    public ApiData setBrandId(String brandId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setBrandId(brandId);
        return mInstance;
    }

    /**
     * Stores the version name in the request's appVer field; version codes go through
     * setAppVerCode or setAppVersionCode, which set separate fields.
     */
    public ApiData setVersionName(String versionName) {
        if (this.apiDataRequest != null)
            this.apiDataRequest.setAppVer(versionName);
        return mInstance;
    }


    public ApiData setAppVerCode(int versionCode) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setAppVerCode(versionCode);
        return mInstance;
    }

    /**
     * Primitive overload: a call with a long or int argument binds here, while a Long argument,
     * possibly null, goes to the boxed overload further down.
     */
    public ApiData setAccountId(long accountId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setAccountId(accountId);
        return mInstance;
    }

    public ApiData setUuid(String uuid) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setUuid(uuid);
        return mInstance;
    }

    public ApiData setSeed(long seed) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setSeed(seed);
        return mInstance;
    }

    public ApiData setOriginType(int originType) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setOriginType(originType);
        return mInstance;
    }

    /**
     * Returns whatever string was stored; no format is checked.
     */
    public String getDnsServers() {
        return dnsServers;
    }

    public ApiData setDnsServers(String dnsServers) {
        this.dnsServers = dnsServers;
        return mInstance;
    }

    /**
     * Stores the caller's map reference, so later changes to that map show through getDeviceInfo.
     */
    public ApiData setDeviceInfo(Map<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
        return mInstance;
    }

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public String getAak() {
        return aak;
    }

    public ApiData setAak(String aak) {
        this.aak = aak;
        return mInstance;
    }

    public String getAai() {
        return aai;
    }

    public ApiData setAai(String aai) {
        this.aai = aai;
        return mInstance;
    }

    /**
     * Sets the same flag that setData reads from the ijmdisable entry.
     */
    public ApiData setIjmDisable(boolean ijm) {
        this.ijmDisable = ijm;
        return mInstance;
    }

    public boolean isIjmDisable() {
        return this.ijmDisable;
    }

    public ApiData setLoginId(String loginId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setLoginId(loginId);
        return mInstance;
    }

    public ApiData setVirtualCode(String virtualCode) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setVirtualCode(virtualCode);
        return mInstance;
    }

    public ApiData setRequestId(String requestId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setRequestId(requestId);
        return mInstance;
    }

    public ApiData setAccountName(String accountName) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setAccountName(accountName);
        return mInstance;
    }

    public ApiData setLang(String lang) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setLang(lang);
        return mInstance;
    }

    public ApiData setProductId(String productId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setProductId(productId);
        return mInstance;
    }

    public ApiData setDeviceId(String deviceId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setDeviceId(deviceId);
        return mInstance;
    }

    public ApiData setClientType(String clientType) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setClientType(clientType);
        return mInstance;
    }

    /**
     * Boxed overload of the long version above; a null argument is forwarded unchanged to the
     * request.
     */
    public ApiData setBaseVersionCode(Long baseVersionCode) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setBaseVersionCode(baseVersionCode);
        return mInstance;
    }

    public ApiData setRequestTime(Long requestTime) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setRequestTime(requestTime);
        return mInstance;
    }

    public ApiData setAccountId(Long accountId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setAccountId(accountId);
        return mInstance;
    }

    public ApiData setLoginMethod(Integer loginMethod) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setLoginMethod(loginMethod);
        return mInstance;
    }

    /**
     * Targets appVersionCode, a separate request field from the appVerCode set by setAppVerCode.
     */
    public ApiData setAppVersionCode(Integer appVersionCode) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setAppVersionCode(appVersionCode);
        return mInstance;
    }

    public ApiData setAppVerCode(Integer appVerCode) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setAppVerCode(appVerCode);
        return mInstance;
    }

    public ApiData setRequestTimeTs(Long requestTimeTs) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setRequestTimeTs(requestTimeTs);
        return mInstance;
    }

    public ApiData setSeed(Long seed) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setSeed(seed);
        return mInstance;
    }

    /**
     * No range is checked; the int goes straight into the request.
     */
    public ApiData setEnv(int env) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setEnv(env);
        return mInstance;
    }

    public ApiData setLoginMethod(int loginMethod) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setLoginMethod(loginMethod);
        return mInstance;
    }

    public ApiData setReleaseId(String releaseId) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setReleaseId(releaseId);
        return mInstance;
    }

    public ApiData setSt(String st) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setSt(st);
        return mInstance;
    }

    public ApiData setServiceToken(String serviceToken) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setServiceToken(serviceToken);
        return mInstance;
    }


    /**
     * Primitive counterpart of setRequestTime(Long); setRequestTimeTs sets a separate field.
     */
    public ApiData setRequestTime(long requestTime) {

        if (this.apiDataRequest != null)
            this.apiDataRequest.setRequestTime(requestTime);
        return mInstance;
    }


    /**
     * The fallback is a fresh object that is not stored, so changes made to it are lost and the
     * next call returns another new one.
     */
    public ApiDataRequest getApiDataRequest() {
        if (this.apiDataRequest != null)
            return this.apiDataRequest;
        else
            return new ApiDataRequest();
    }


    /**
     * Key strings callers can use when building the map or JSON passed to setData.
     */
    public static final class RequestKey {
        public static final String BASE_VERSION_CODE = "baseVersionCode";
        public static final String MODEL = "model";
        public static final String PROT = "prot";
        public static final String APPID = "appId";
        public static final String VNOID = "vnoId";
        public static final String BRANDID = "brandId";
        public static final String APP_VER_CODE = "appVerCode";
        public static final String DEVICE_ID = "deviceId";
        public static final String APP_VERSION_CODE = "appVersionCode";
        public static final String CLIENT_TYPE = "clientType";
        public static final String UUID = "uuid";
        public static final String APP_VER = "appVer";
        public static final String LOGIN_METHOD = "loginMethod";
        public static final String SERVICE_TOKEN = "serviceToken";
        public static final String ACCOUNT_ID = "accountId";
        public static final String MAC = "mac";
        public static final String ENV = "env";
        public static final String RELEASE_ID = "releaseId";
        public static final String BRAND = "brand";
        public static final String LANG = "lang";
        public static final String ORIGIN_TYPE = "originType";
        public static final String PRODUCT_ID = "productId";
        public static final String TOKEN = "token";
        public static final String ACCOUNT_NAME = "accountName";
        public static final String VIRTUAL_CODE = "virtualCode";
        public static final String ST = "st";
        public static final String REQUEST_ID = "requestId";
        public static final String LOGIN_ID = "loginId";
        public static final String SEED = "seed";
    }

    /**
     * Lowercase keys that the map form of setData looks up directly for the extra fields kept
     * outside the request.
     */
    public static final class OtherKey {
        public static final String DNS_EXTENDED_SERVER = "dnsextendedserver";
        public static final String AAI = "aai";
        public static final String AAK = "aak";
        public static final String CPUSERIAL = "cpuserial";
        public static final String DEVICE_INFO = "deviceinfo";
        public static final String IJMDISABLE = "ijmdisable";
    }
}
