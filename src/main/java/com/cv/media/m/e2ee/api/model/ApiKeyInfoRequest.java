/*
 * Adds a device info map and a hashed share key to ApiDataRequest; the setter keeps the caller's
 * map reference, so later changes to that map show through.
 */
package com.cv.media.m.e2ee.api.model;

import java.util.Map;

public class ApiKeyInfoRequest extends ApiDataRequest {

    private Map<String, String> deviceInfo;
    private String hashedShareKey;

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Map<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getHashedShareKey() {
        return hashedShareKey;
    }

    public void setHashedShareKey(String hashedShareKey) {
        this.hashedShareKey = hashedShareKey;
    }
}
