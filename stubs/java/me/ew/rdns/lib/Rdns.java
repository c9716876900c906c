/*
 * Stand-in for the outside resolver library's Rdns, which no registry serves. lookup resolves for
 * real through the system resolver; lookupRpl holds no replacement records and gives null.
 */
package me.ew.rdns.lib;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class Rdns {

    private static final Rdns INSTANCE = new Rdns();

    public static Rdns getInstance() {
        return INSTANCE;
    }

    public List<InetAddress> lookup(String host) throws UnknownHostException {
        return Arrays.asList(InetAddress.getAllByName(host));
    }

    /**
     * The URL that replaces the given server URL, or null when there is none.
     */
    public String lookupRpl(String url) {
        return null;
    }
}
