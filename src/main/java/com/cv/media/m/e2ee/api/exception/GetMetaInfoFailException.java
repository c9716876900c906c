/*
 * Unchecked exception built only from a message, with no extra state.
 */
package com.cv.media.m.e2ee.api.exception;

public class GetMetaInfoFailException extends RuntimeException {

    public GetMetaInfoFailException(String errorMsg) {
        super(errorMsg);
    }
}
