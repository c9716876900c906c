/*
 * Serves HTTP requests arriving on one server connection in a thread of its own. Each request on
 * the connection is passed to the given HttpService in a loop. When the loop ends normally or by
 * an error, the connection is closed.
 */
package com.cv.media.m.e2ee.proxy;

import org.apache.http.HttpServerConnection;
import org.apache.http.HttpException;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

import android.util.Log;

import com.cv.media.m.e2ee.utils.TagUtils;

import java.io.IOException;

public class WorkThread extends Thread {

    private static final String TAG = TagUtils.getTag(WorkThread.class.getSimpleName());

    private final HttpService httpService;
    private final HttpServerConnection connection;

    public WorkThread(final HttpService httpService, final HttpServerConnection connection) {
        super();
        this.httpService = httpService;
        this.connection = connection;
    }

    @Override
    public void run() {
        // One HTTP context is created per connection and reused for every request served on it.
        BasicHttpContext httpContext = new BasicHttpContext(null);
        try {
            // Serve requests until the thread is interrupted or the connection is no longer open.
            while (!Thread.interrupted() && connection.isOpen()) {
                httpService.handleRequest(connection, httpContext);
            }
        } catch (HttpException ex) {
            ex.printStackTrace();
            Thread.interrupted();
        } catch (IOException ex) {
            ex.printStackTrace();
            Thread.interrupted();
        } finally {
            // The close runs on every exit path, so the connection is released even when
            // handleRequest threw.
            try {
                Log.i(TAG, "connection shutdown:");
                connection.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
