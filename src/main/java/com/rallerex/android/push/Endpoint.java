package com.rallerex.android.push;

import java.net.InetSocketAddress;

/**
 * One entry of the Base64 JSON host lists (meta-data endpoint / regServer): host, port, weight and
 * whether it may be used.
 */
public class Endpoint {
    private String host;
    private int port;
    private int weight;
    private boolean available;

    public Endpoint() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public InetSocketAddress addr() {
        return new InetSocketAddress(host, port);
    }

    /**
     * Host and port decide identity, so a list naming the same server twice keeps one entry.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((host == null) ? 0 : host.hashCode());
        result = prime * result + port;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Endpoint other = (Endpoint) obj;
        if (host == null) {
            if (other.host != null)
                return false;
        } else if (!host.equals(other.host))
            return false;
        return port == other.port;
    }

    @Override
    public String toString() {
        return "Endpoint [host=" + host + ", port=" + port + ", weight=" + weight + ", available=" + available + "]";
    }
}
