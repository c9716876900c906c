package com.cv.media.m.e2ee.params;

import com.cv.media.m.e2ee.enums.ClientType;

import java.util.Map;

/**
 * 请求参数接口
 */
public interface RequestParams {

    /**
     * 设置构建配置参数
     */
    RequestParams setBuildConfigParameter(String key, Object value);


    /**
     * 设置accountId参数
     */
    RequestParams setAccountIdParameter(String accountId);

    /**
     * 设置账号名称参数
     */
    RequestParams setAccountNameParameter(String accountName);

    /**
     * 设置MAC参数
     */
    RequestParams setMacParameter(String mac);

    /**
     * 设置UUID参数
     */
    RequestParams setUUIDParameter(String uuid);

    /**
     * 设置Token参数
     */
    RequestParams setTokenParameter(String token);


    /**
     * 设置设备信息参数
     */
    RequestParams setDeviceInfoParameter(Map<String, String> deviceInfo);

    /**
     * 设置ijmdisable参数
     */
    RequestParams setIjmDisableParameter(boolean disable);

    /**
     * 设置运行环境值
     */
    RequestParams setEnvParameter(int env);

    /**
     * 设置额外的参数
     */
    RequestParams setParameter(String key, Object value);

    /**
     * 获取请求参数的值
     */
    Map<String, Object> getParameters();


    /**
     * 设置 originType
     *
     */
    RequestParams setOriginTypeParameter(int originType);

    /**
     * 设置客户端类型 clientType
     *
     */
    RequestParams setClientTypeParameter(ClientType clientType);

    /**
     * 设置lang参数
     *
     */
    RequestParams setLanguageParameter(String lang);

    /**
     * 设置DNS服务器地址
     *
     * @param dnsServer DNS服务器地址
     *
     * @return {@link RequestParams}
     */
    RequestParams setDnsServerParameter(String dnsServer);
}
