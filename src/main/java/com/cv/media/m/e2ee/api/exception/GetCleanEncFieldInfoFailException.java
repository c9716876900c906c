/*
 * Unchecked exception that must always be created with a message string.
 */
package com.cv.media.m.e2ee.api.exception;

public class GetCleanEncFieldInfoFailException extends RuntimeException {

    public GetCleanEncFieldInfoFailException(String errorMsg) {
        super(errorMsg);
    }
}
