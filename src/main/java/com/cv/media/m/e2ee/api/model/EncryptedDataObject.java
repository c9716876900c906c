/*
 * Holds a payload string and a prot string, both stored as given and null until set;
 * ApiCryptMessage extends it.
 */
package com.cv.media.m.e2ee.api.model;

public class EncryptedDataObject {

    private String payload;
    private String prot;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getProt() {
        return prot;
    }

    public void setProt(String prot) {
        this.prot = prot;
    }
}
