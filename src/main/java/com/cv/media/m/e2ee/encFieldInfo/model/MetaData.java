/*
 * Pairs an api name with the field lists of its request and its response. getRequest and
 * getResponse never return null: on first read each creates an empty FieldList and keeps it, so
 * later reads and changes reach that same object. That list's own fields stay null until set.
 */
package com.cv.media.m.e2ee.encFieldInfo.model;

import java.io.Serializable;
import java.util.List;

public class MetaData implements Serializable {
    private String api;
    private FieldList request;
    private FieldList response;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public FieldList getRequest() {
        if (request != null) {
            return request;
        }
        return request = new FieldList();
    }

    public void setRequest(FieldList request) {
        this.request = request;
    }

    public FieldList getResponse() {
        if (response != null) {
            return response;
        }
        return response = new FieldList();
    }

    public void setResponse(FieldList response) {
        this.response = response;
    }

    /**
     * The fields of a request or a response that a rule names.
     */
    public static class FieldList implements Serializable {
        private List<Fields> fields;

        public List<Fields> getFields() {
            return fields;
        }

        public void setFields(List<Fields> fields) {
            this.fields = fields;
        }
    }
}
