/*
 * Unchecked exception that can be created either bare or with message text.
 */
package com.cv.media.m.e2ee.api.exception;

public class CleanEncryptedDataFailedException extends RuntimeException {
    public CleanEncryptedDataFailedException() { }

    public CleanEncryptedDataFailedException(String errorMsg) {
        super(errorMsg);
    }
}
