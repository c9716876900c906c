/*
 * Process-wide singleton that holds the current list of MetaKey entries and looks up key bytes by
 * id.
 */
package com.cv.media.m.e2ee.metakey;

import com.cv.media.m.e2ee.metakey.model.MetaKey;

import java.util.ArrayList;
import java.util.List;

public class MetaKeyBox {

    private static volatile MetaKeyBox instance = null;
    private List<MetaKey> metaKeys = new ArrayList<>();

    private MetaKeyBox() {
    }

    public static MetaKeyBox getInstance() {
        if (instance == null) {
            synchronized (MetaKeyBox.class) {
                if (instance == null) {
                    instance = new MetaKeyBox();
                }
            }
        }
        return instance;
    }


    /**
     * Stores the caller's list itself, so later changes to that list show through here; null is
     * allowed and counts as empty.
     */
    public void setMetaKeys(List<MetaKey> metaKeys) {
        this.metaKeys = metaKeys;
    }

    public List<MetaKey> getMetaKeys() {
        return metaKeys;
    }

    /**
     * Linear scan that widens the int id to long for the compare. There is no break, so the last
     * matching entry wins; null comes back when nothing matches or the list is null.
     */
    public byte[] getMetaKeyByKeyID(int keyId) {
        byte[] metaKey=null;
        if (metaKeys != null) {
            for (int i = 0; i < metaKeys.size(); i++) {
                MetaKey key = metaKeys.get(i);
                if (key.getMetaKeyId() == keyId) {
                    metaKey = key.getMetaKey();
                }
            }
        }
        return metaKey;
    }

    public boolean isMetaKeyEmpty() {
        return metaKeys == null || metaKeys.isEmpty();
    }

}
