/*
 * Adds a device info map to ApiDataRequest, keeping the caller's map reference as given.
 */
package com.cv.media.m.e2ee.api.model;

import java.util.Map;

public class ApiMetaInfoRequest extends ApiDataRequest {

    private Map<String, String> deviceInfo;

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Map<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
