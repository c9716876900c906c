/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package com.cv.media.m.e2ee.api.exception;

public class BusinessException extends RuntimeException {
    public BusinessException() { }

    public BusinessException(String errorMsg) {
        super(errorMsg);
    }
}
