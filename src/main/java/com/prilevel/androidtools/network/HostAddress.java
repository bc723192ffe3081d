/*
 * An immutable pair of host name and port, set once in the constructor.
 */
package com.prilevel.androidtools.network;

public class HostAddress {
    public final String HOST;
    public final int PORT;

    public HostAddress(String host, int port) {
        HOST = host;
        PORT = port;
    }

}
