/*
 * Unchecked exception with no message or fields; only its type carries meaning.
 */
package com.cv.media.m.e2ee.api.exception;

public class E2eeFeatureClosedException extends RuntimeException {
}
