package com.cv.media.m.e2ee.api.exception;

/**
 * An error code and message that the key server answered with.
 */
public class ApiException extends RuntimeException {
    /**
     * The code the server sent; the message is passed on to getMessage().
     */
    private final int errCode;

    public ApiException(int errCode, String errMsg) {
        super(errMsg);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
