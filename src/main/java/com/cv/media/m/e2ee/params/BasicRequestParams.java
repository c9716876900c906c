/*
 * Stores parameters in a thread-safe map, where a later value for the same key replaces the
 * earlier one.
 */
package com.cv.media.m.e2ee.params;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BasicRequestParams extends AbstractRequestParams {

    private final Map<String, Object> parameters = new ConcurrentHashMap<>();

    @Override
    public RequestParams setParameter(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so nulls are dropped here and any
        // earlier value stays.
        if (key != null && value != null) {
            this.parameters.put(key, value);
        }
        return this;
    }

    @Override
    public Map<String, Object> getParameters() {
        return parameters;
    }


}
