/*
 * Keeps one process-wide service object that owns at most one RequestListenerThread, along with
 * the port that proxy URLs point at. startService and stopService are synchronized on the
 * instance, so the thread field is set and cleared under one lock, and a repeated start does
 * nothing. rxStopService wraps the stop in a lazy Observable that also clears the E2eeBox file
 * proxy URL prefix.
 */
package com.cv.media.m.e2ee.proxy;

import android.util.Log;

import com.cv.media.m.e2ee.E2eeBox;
import com.cv.media.m.e2ee.utils.TagUtils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 文件代理服务
 */
public class ProxyFileService {

    private final static String TAG = TagUtils.getTag(ProxyFileService.class.getSimpleName());

    /**
     * 单例实例
     */
    private static volatile ProxyFileService service = null;

    /**
     * 代理文件服务的端口号
     */
    private int port = 15858;

    /**
     * 请求监听线程
     */
    private RequestListenerThread thread;

    public static ProxyFileService getInstance() {
        if (service == null) {
            synchronized (ProxyFileService.class) {
                if (service == null) {
                    service = new ProxyFileService();
                }
            }
        }

        return service;
    }


    /**
     * 启动文件代理服务
     */
    public synchronized void startService() {
        Log.i(TAG, "startService");
        if (thread == null) {
            thread = new RequestListenerThread();
            thread.setDaemon(false);
            thread.start();

        }
    }

    /**
     * Nothing happens until subscription. The stop then runs on a new thread and the prefix is
     * reset to empty; a single item 1 is emitted before completion.
     */
    public Observable<Object> rxStopService() {
        Log.i(TAG, "rxStopService");
        return Observable.unsafeCreate(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                stopService();
                E2eeBox.getInstance().initFileProxyUrlPrefix("");
                subscriber.onNext(1);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread());

    }

    public synchronized void stopService() {
        if (thread != null) {
            thread.destroy();
            thread = null;
        }
    }


    public int getPort() {
        return port;
    }

    /**
     * generateNewUrl reads the port through getPort on each call, so a change affects only URLs
     * built afterwards.
     */
    public void setPort(int port) {
        this.port = port;
    }
}
