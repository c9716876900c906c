/*
 * Callback with a single method that receives one String result.
 */
package com.cv.media.m.e2ee.listener;

public interface CleanListener {

    void onCleanFinish(String clearNetRequest);
}
