/*
 * Adds a signature and a type to the payload and prot of EncryptedDataObject, each stored as given
 * with no checks.
 */
package com.cv.media.m.e2ee.api.model;

public class ApiCryptMessage extends EncryptedDataObject {

    private String signature;
    private String type;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
