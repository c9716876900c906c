/*
 * Unchecked exception offering the four standard RuntimeException constructors, so a message, an
 * underlying cause, both or neither can be attached.
 */
package com.cv.media.m.e2ee.api.exception;

public class InvalidTokenCorrectException extends RuntimeException{

    public InvalidTokenCorrectException() {
        super();
    }

    public InvalidTokenCorrectException(String message) {
        super(message);
    }

    public InvalidTokenCorrectException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidTokenCorrectException(Throwable cause) {
        super(cause);
    }
}
