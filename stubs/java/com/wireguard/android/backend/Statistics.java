// Stand-in for WireGuard's tunnel library: the byte totals of a running tunnel.
package com.wireguard.android.backend;

public class Statistics {
    private final long rx;
    private final long tx;

    public Statistics(long rx, long tx) {
        this.rx = rx;
        this.tx = tx;
    }

    public long totalRx() {
        return rx;
    }

    public long totalTx() {
        return tx;
    }
}
