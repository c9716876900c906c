/*
 * Serializable record with the same metaKeyId and businessType fields as MetaKey, but holding the
 * key as a String rather than a byte array.
 */
package com.cv.media.m.e2ee.metakey.model;

import java.io.Serializable;

public class EncMetaKey implements Serializable {

    private String encMetaKey;
    private long metaKeyId;
    private int businessType;

    public String getEncMetaKey() {
        return encMetaKey;
    }

    public void setEncMetaKey(String encMetaKey) {
        this.encMetaKey = encMetaKey;
    }

    public long getMetaKeyId() {
        return metaKeyId;
    }

    public void setMetaKeyId(long metaKeyId) {
        this.metaKeyId = metaKeyId;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }
}
