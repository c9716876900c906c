/*
 * Implements every named setter of RequestParams by writing one or two fixed keys through the
 * subclass's setParameter and returning this, so calls can be chained. Subclasses supply only
 * setParameter and getParameters, and so decide how values are stored.
 */
package com.cv.media.m.e2ee.params;

import com.cv.media.m.e2ee.enums.ClientType;

import java.util.Map;

public abstract class AbstractRequestParams implements RequestParams {

    @Override
    public RequestParams setBuildConfigParameter(String key, Object value) {
        setParameter(key, value);
        return this;
    }

    @Override
    public RequestParams setAccountIdParameter(String accountId) {
        setParameter("accountId", accountId);
        return this;
    }

    @Override
    public RequestParams setAccountNameParameter(String accountName) {
        // The account name is written twice, under "accountName" and under "loginId".
        setParameter("accountName", accountName);
        setParameter("loginId", accountName);
        return this;
    }

    @Override
    public RequestParams setMacParameter(String mac) {
        setParameter("mac", mac);
        return this;
    }

    @Override
    public RequestParams setUUIDParameter(String uuid) {
        setParameter("uuid", uuid);
        return this;
    }

    @Override
    public RequestParams setTokenParameter(String token) {
        setParameter("token", token);
        return this;
    }

    @Override
    public RequestParams setDeviceInfoParameter(Map<String, String> deviceInfo) {
        // The map key is the lower-case "deviceinfo", unlike the method name, and the map itself
        // is stored rather than its entries.
        setParameter("deviceinfo", deviceInfo);
        return this;
    }

    @Override
    public RequestParams setIjmDisableParameter(boolean disable) {
        // Primitive arguments, here and in the env and originType setters, are boxed, so they are
        // never null and always reach setParameter.
        setParameter("ijmdisable", disable);
        return this;
    }

    @Override
    public RequestParams setEnvParameter(int env) {
        setParameter("env", env);
        return this;
    }

    @Override
    public RequestParams setOriginTypeParameter(int originType) {
        setParameter("originType", originType);
        return this;
    }

    @Override
    public RequestParams setClientTypeParameter(ClientType clientType) {
        // The enum constant itself is stored, not its name string.
        setParameter("clientType", clientType);
        return this;
    }

    @Override
    public RequestParams setLanguageParameter(String lang) {
        setParameter("lang", lang);
        return this;
    }

    @Override
    public RequestParams setDnsServerParameter(String dnsServer) {
        setParameter("dnsextendedserver", dnsServer);
        return this;
    }

}
