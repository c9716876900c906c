/*
 * Adds one typed result to the error fields of ApiBaseResponse; wrap sets it and returns this same
 * object, so setting and passing on fit one expression.
 */
package com.cv.media.m.e2ee.api.model;

public class ApiResultWrapResponse<T> extends ApiBaseResponse {

    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public ApiResultWrapResponse<T> wrap(T result) {
        this.result = result;
        return this;
    }
}
