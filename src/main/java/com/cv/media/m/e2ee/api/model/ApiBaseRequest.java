/*
 * Holds the device and request fields that ApiDataRequest and its subclasses inherit, as a plain
 * bean whose setters store values unchecked and whose fields stay null until set.
 */
package com.cv.media.m.e2ee.api.model;

public class ApiBaseRequest {

    private String brand;
    private String model;
    private String requestId;
    private String prot;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getProt() {
        return prot;
    }

    public void setProt(String prot) {
        this.prot = prot;
    }
}
