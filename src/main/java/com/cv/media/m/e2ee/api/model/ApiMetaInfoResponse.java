/*
 * Result carries its field info as one string left for the caller to parse, not as typed objects;
 * the result and the string are null until set.
 */
package com.cv.media.m.e2ee.api.model;

public class ApiMetaInfoResponse extends ApiResultWrapResponse<ApiMetaInfoResponse.Result> {

    public static class Result {
        /**
         * The JSON list of ApiEncFieldInfo.
         */
        private String apiEncFieldInfo;

        public String getApiEncFieldInfo() {
            return apiEncFieldInfo;
        }

        public void setApiEncFieldInfo(String apiEncFieldInfo) {
            this.apiEncFieldInfo = apiEncFieldInfo;
        }
    }
}
