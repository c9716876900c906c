/*
 * Extends ApiBaseRequest with the account, app, device and timing fields of a data request, as a
 * bean with no logic or validation. Numbers are boxed Integer and Long, so an unset field stays
 * null instead of 0; Gson, the JSON library GsonUtil shares, leaves null fields out of its output
 * by default. ApiKeyInfoRequest and ApiMetaInfoRequest extend it with their own fields.
 */
package com.cv.media.m.e2ee.api.model;

public class ApiDataRequest extends ApiBaseRequest {

    /**
     * token and serviceToken are separate fields; setting one leaves the other unchanged.
     */
    private String token;
    /**
     * Long while the other version codes are Integer, so it can carry values beyond the int range.
     */
    private Long baseVersionCode;
    private String appId;
    private String vnoId;
    /**
     * Separate from the brand string inherited from ApiBaseRequest; neither is filled from the
     * other.
     */
    private String brandId;
    /**
     * appVerCode and appVersionCode are two independent Integer fields and appVer is a separate
     * string; nothing keeps them in step, so each must be set on its own.
     */
    private Integer appVerCode;
    private String deviceId;
    private Integer appVersionCode;
    private String clientType;
    private String uuid;
    private String appVer;
    private Integer loginMethod;
    private String serviceToken;
    /**
     * Long rather than long, so a request with no account can carry null.
     */
    private Long accountId;
    private String mac;
    private Integer env;
    private String releaseId;
    private String lang;
    private Integer originType;
    private String productId;
    private String accountName;
    private String virtualCode;
    private String st;
    /**
     * loginId, accountName and accountId are kept apart; none is derived from another here.
     */
    private String loginId;
    private Long seed;
    /**
     * requestTime and requestTimeTs are independent; setting one does not fill the other.
     */
    private Long requestTime;
    private Long requestTimeTs;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getBaseVersionCode() {
        return baseVersionCode;
    }

    public void setBaseVersionCode(Long baseVersionCode) {
        this.baseVersionCode = baseVersionCode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVnoId() {
        return vnoId;
    }

    public void setVnoId(String vnoId) {
        this.vnoId = vnoId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public Integer getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(Integer appVerCode) {
        this.appVerCode = appVerCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public Integer getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(Integer loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Integer getEnv() {
        return env;
    }

    public void setEnv(Integer env) {
        this.env = env;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Integer getOriginType() {
        return originType;
    }

    public void setOriginType(Integer originType) {
        this.originType = originType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getVirtualCode() {
        return virtualCode;
    }

    public void setVirtualCode(String virtualCode) {
        this.virtualCode = virtualCode;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public Long getSeed() {
        return seed;
    }

    public void setSeed(Long seed) {
        this.seed = seed;
    }

    public Long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Long requestTime) {
        this.requestTime = requestTime;
    }

    public Long getRequestTimeTs() {
        return requestTimeTs;
    }

    public void setRequestTimeTs(Long requestTimeTs) {
        this.requestTimeTs = requestTimeTs;
    }
}
