/*
 * Exposes the TCPClient that an activity using a service holds.
 */
package com.prilevel.androidtools.interfaces;

import com.prilevel.androidtools.network.TCPClient;

public interface ServiceActivity {
    TCPClient getTcpClient();
}
