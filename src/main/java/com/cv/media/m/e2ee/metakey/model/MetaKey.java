/*
 * Serializable record of raw key bytes with their id and business type; MetaKeyBox matches on
 * metaKeyId and returns the metaKey array.
 */
package com.cv.media.m.e2ee.metakey.model;

import java.io.Serializable;

public class MetaKey implements Serializable {

    private byte[] metaKey;
    private long metaKeyId;
    private int businessType;

    /**
     * Returns the stored array itself, not a copy, so callers can change the key in place.
     */
    public byte[] getMetaKey() {
        return metaKey;
    }

    public void setMetaKey(byte[] metaKey) {
        this.metaKey = metaKey;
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
