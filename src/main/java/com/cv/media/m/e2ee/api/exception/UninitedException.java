/*
 * Unchecked exception, thrown with or without a message, holding no extra state.
 */
package com.cv.media.m.e2ee.api.exception;

public class UninitedException extends RuntimeException {

    public UninitedException() {
    }

    public UninitedException(String errorMsg) {
        super(errorMsg);
    }
}
