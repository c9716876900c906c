/*
 * runOnUiThread posts to the main looper's queue, so the runnable runs later even when called on
 * the main thread; runOnIOThread runs it on the Rx io scheduler without keeping the subscription.
 */
package com.cv.media.m.e2ee.utils;

import android.os.Handler;
import android.os.Looper;

import rx.Completable;
import rx.schedulers.Schedulers;

public class RxUtils {

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnIOThread(Runnable runnable) {
        Completable.fromAction(runnable::run).subscribeOn(Schedulers.io()).subscribe();
    }
}
