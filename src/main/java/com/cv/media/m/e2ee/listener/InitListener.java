/*
 * Callback reporting either success or the Throwable behind a failure.
 */
package com.cv.media.m.e2ee.listener;

public interface InitListener {

    void onInitSuccess();

    void onInitFail(Throwable throwable);
}
