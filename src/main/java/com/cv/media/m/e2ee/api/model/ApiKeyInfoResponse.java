/*
 * Types the result as a Result holding a list of EncMetaKey; both the result and the list are null
 * until set, so readers must handle either being missing.
 */
package com.cv.media.m.e2ee.api.model;

import com.cv.media.m.e2ee.metakey.model.EncMetaKey;

import java.util.List;

public class ApiKeyInfoResponse extends ApiResultWrapResponse<ApiKeyInfoResponse.Result> {

    public static class Result {
        private List<EncMetaKey> encMetaKeys;

        public List<EncMetaKey> getEncMetaKeys() {
            return encMetaKeys;
        }

        public void setEncMetaKeys(List<EncMetaKey> encMetaKeys) {
            this.encMetaKeys = encMetaKeys;
        }
    }
}
