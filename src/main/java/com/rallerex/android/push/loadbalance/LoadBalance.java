package com.rallerex.android.push.loadbalance;

import com.rallerex.android.push.Endpoint;

import java.net.InetSocketAddress;

/**
 * Picks the server address to connect to from the configured endpoints.
 */
public interface LoadBalance {
    InetSocketAddress select(Endpoint[] endpoints);
}
