/*
 * Unchecked exception whose only constructor requires an error message string.
 */
package com.cv.media.m.e2ee.api.exception;

public class GetKeyInfoFailException extends RuntimeException {

    public GetKeyInfoFailException(String errorMsg) {
        super(errorMsg);
    }
}
