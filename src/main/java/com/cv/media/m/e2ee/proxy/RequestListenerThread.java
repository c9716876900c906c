/*
 * Runs an accept loop on its own thread. The constructor builds one HttpService that chains the
 * date and server header interceptors with Apache's ResponseContent and ResponseConnControl, and
 * maps every path to FileBrowseHandler. run binds, publishes the proxy URL prefix, then starts a
 * daemon WorkThread per connection; destroy closes the socket, making the blocked accept throw.
 * run's bind block and destroy lock on this, so a destroy before binding makes run return, and one
 * during binding waits, then closes the new socket.
 */
package com.cv.media.m.e2ee.proxy;

import android.util.Log;

import com.cv.media.m.e2ee.E2eeBox;
import com.cv.media.m.e2ee.utils.TagUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import app.http.headers.DateHeaderInterceptor;
import app.http.headers.ServerHeaderInterceptor;

import org.apache.http.impl.DefaultBHttpServerConnection;
import org.apache.http.protocol.HttpProcessorBuilder;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

/**
 * Listens on 127.0.0.1 at the file proxy's port and serves each accepted connection on a
 * WorkThread, with every request handed to FileBrowseHandler.
 */
public class RequestListenerThread extends Thread {

    private static final String TAG = TagUtils.getTag(RequestListenerThread.class.getSimpleName());
    private static final String HOST = "127.0.0.1";
    private static final int BUFFER_SIZE = 8 * 1024;

    private final HttpService httpService;
    private ServerSocket serverSocket;
    private volatile boolean destroyed;

    public RequestListenerThread() {
        UriHttpRequestHandlerMapper mapper = new UriHttpRequestHandlerMapper();
        mapper.register("*", new FileBrowseHandler());
        httpService = new HttpService(HttpProcessorBuilder.create()
                .add(new DateHeaderInterceptor())
                .add(new ServerHeaderInterceptor(TAG))
                .add(new ResponseContent())
                .add(new ResponseConnControl())
                .build(), mapper);
    }

    @Override
    public void run() {
        try {
            synchronized (this) {
                if (destroyed) {
                    return;
                }
                serverSocket = new ServerSocket();
                // Lets the port be bound again while an earlier socket on it is still in
                // TIME_WAIT, so a quick restart does not fail.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(HOST, ProxyFileService.getInstance().getPort()));
            }
            // Runs after bind, so the prefix is published only once the port is listening.
            E2eeBox.getInstance().initFileProxyUrlPrefix(ProxyFileUtils.generateNewUrl(""));
            while (!destroyed) {
                Socket socket = serverSocket.accept();
                DefaultBHttpServerConnection connection = new DefaultBHttpServerConnection(BUFFER_SIZE);
                connection.bind(socket);
                WorkThread workThread = new WorkThread(httpService, connection);
                // Daemon, so open connections do not keep the process alive after the listener
                // stops.
                workThread.setDaemon(true);
                workThread.start();
            }
        } catch (IOException e) {
            // Also the normal exit: destroy closing the socket makes accept throw a
            // SocketException, which is an IOException.
            Log.i(TAG, "listener stopped: " + e);
        }
    }

    /**
     * Closes the listening socket and ends the accept loop.
     */
    public synchronized void destroy() {
        destroyed = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
