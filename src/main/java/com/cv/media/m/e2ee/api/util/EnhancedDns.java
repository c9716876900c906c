/*
 * OkHttp Dns that tries Rdns first, then the system resolver, then DnsService's own fallback
 * chain. Any exception from Rdns leads to lookup2. There, an UnknownHostException from the system
 * resolver moves on to DnsService, whose final failure reaches OkHttp.
 */
package com.cv.media.m.e2ee.api.util;

import com.cv.media.m.e2ee.api.server.DnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import me.ew.rdns.lib.Rdns;

import okhttp3.Dns;

import timber.log.Timber;

public class EnhancedDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) {

        try {
            return Rdns.getInstance().lookup(hostname);
        } catch (Exception e) {
            return lookup2(hostname);
        }

    }
    public List<InetAddress> lookup2(String hostname) {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            Timber.w("system default dns resolver error , try dns java");
            return DnsService.getInstance().lookup(hostname);
        }
    }
}
